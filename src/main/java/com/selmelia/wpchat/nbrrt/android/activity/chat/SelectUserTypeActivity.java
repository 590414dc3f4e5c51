/*
 * Lets the user pick contacts for a chat from one of twelve list kinds, chosen by the integer type
 * extra. initWidgits reads the intent extras and sets the title. It starts a background thread
 * that fills a scratch list through a static SelectUserTypeModel call, then posts that result into
 * the shared list on the main thread. The same shared list feeds the adapter, the name filter,
 * select-all and the confirm handler. On confirm, the handler opens a one-to-one chat, creates a
 * new group, or adds members to an existing group, depending on how many users are checked and
 * whether a group id was passed in.
 */
package com.selmelia.wpchat.nbrrt.android.activity.chat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.BaseActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.adapter.BaseActivityListAdapter;
import com.selmelia.wpchat.nbrrt.android.db.MsgGroupDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.MsgGroupMemberDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.MsgListDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.MsgGroup;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.ActivityMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.BaseMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.SelectionMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.msglist.MsgList;
import com.selmelia.wpchat.nbrrt.android.model.ActivityManager;
import com.selmelia.wpchat.nbrrt.android.model.SelectUserTypeModel;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.socket.MsgClient;
import com.selmelia.wpchat.nbrrt.android.util.ArrayUtils;
import com.selmelia.wpchat.nbrrt.android.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 选择用户类型界面<br>
 * 1、通讯录<br>
 * 2、员工组织结构<br>
 * 3、部门结构<br>
 * 4、老师班级列表<br>
 * 5、老师家长班级列表<br>
 * 6、班级下学生列表<br>
 * 7、班级下家长列表<br>
 * 8、学生的老师列表<br>
 * 9、同班同学列表<br>
 * 10、家长的老师列表<br>
 * 11、同班同学的家长列表<br>
 * 12、搜索结果列表<br>
 *
 */
public class SelectUserTypeActivity extends BaseActivity {

    /** 列表类型:通讯录 */
    public static final int TYPE_INTO = 1;

    /** 列表类型:员工组织结构 */
    public static final int TYPE_STAFF_LIST = 2;

    /** 列表类型:部门  */
    public static final int TYPE_TEA_DEPT_LIST = 3;

    /** 列表类型:老师班级列表  */
    public static final int TYPE_TEA_STUCLASS_LIST = 4;

    /** 列表类型:老师家长班级列表  */
    public static final int TYPE_TEA_PARCLASS_LIST = 5;

    /** 列表类型:班级下学生列表  */
    public static final int TYPE_TEA_STUCLASS_STU_LIST = 6;

    /** 列表类型:班级下家长列表  */
    public static final int TYPE_TEA_PARCLASS_PAR_LIST = 7;

    /** 列表类型:学生的老师列表  */
    public static final int TYPE_STU_TEA_LIST = 8;

    /** 列表类型:同班同学列表  */
    public static final int TYPE_STU_STU_LIST = 9;

    /** 列表类型:家长的老师列表  */
    public static final int TYPE_PAR_TEA_LIST = 10;

    /** 列表类型:同班同学的家长列表  */
    public static final int TYPE_PAR_PAR_LIST = 11;
    
    /** 列表类型:搜索结果列表  */
    public static final int TYPE_SEARCH_LIST = 12;
    
    /** 类型 */
    public static final String PARAM_TYPE = "type";
    
    /** type为2时，部门ID */
    public static final String PARAM_DEPT_ID = "deptId";

    /** type为2时，部门名称 */
    public static final String PARAM_DEPT_NAME = "deptName";
    
    /** type为6、7时，班级ID */
    public static final String PARAM_CLASS_ID = "classId";

    /** type为6、7时，班级名称 */
    public static final String PARAM_CLASS_NAME = "className";

    public static final String PARAM_ACCOUNT = "account";
    
	/**
	 * Boolean extra key; when true, a second search bar is shown whose button opens a new instance
	 * of this screen listing name-search results.
	 */
	public static final String IS_SHOW_SEARCH_UNIT = "is.show.search.unit";
	
	/**
	 * Extra key for the name keyword; only the search-result type reads it, passing it to
	 * SelectUserTypeModel.searchByName.
	 */
	public static final String PARAM_NAMESEARCHTEXT = "nameSearchText";
    
    /** 是否是群组 */
    public static final String PARAM_IS_GROUP = "isGroup";

	/**
	 * Extra key for an existing group's id; when present, confirm adds the checked users to that
	 * group instead of opening a one-to-one chat or creating a group.
	 */
	public static final String PARAM_GROUP_ID = "groupId";
    
    /** 是群组状态 */
    private boolean isGroup;
    
    /**
     * Injected model instance, closed in onDestroy; the list loading itself goes through static
     * methods of the same class.
     */
    @InjectParamThis(SelectUserTypeModel.class)
    private SelectUserTypeModel selectUserTypeModel;

    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    /**
     * Shown only in group mode and only for the list types that also get the filter box.
     */
    @InjectView(R.id.confirmBtn)
    private Button confirmBtn;

    /** 搜索输入框 */
    @InjectView(R.id.keyWord)
    private TextView keyWord;
    /** 搜索布局 */
    @InjectView(R.id.searchLayout)
    private RelativeLayout searchLayout;
    /** 清除按钮 */
    @InjectView(R.id.clearBtn)
    private Button clearBtn;
    /** 没有结果 */
    @InjectView(R.id.noResult)
    private TextView noResult;
    
    /**
     * Check-all toggle; shown together with the confirm button.
     */
    @InjectView(R.id.selectAll)
    private Button selectAll;
    
	/** 联系人列表界面 */
	@InjectView(R.id.sendUserTypeListView)
	private ListView sendUserTypeListView;
	
	/**查询按钮*/
	@InjectView(R.id.btnSearch)
    private Button btnSearch;
	
	/**
	 * Second search bar, shown only when IS_SHOW_SEARCH_UNIT is true.
	 */
	@InjectView(R.id.searchLayout2)
	private View searchLayout2;
	
	/**
	 * Keyword source for the btnSearch click handler.
	 */
	@InjectView(R.id.inputSearch)
	private EditText inputSearch;
	
    /** ListView适配器 */
    private BaseActivityListAdapter adapter;
    
    /** 全选flag */
    private boolean isSelectAll = true;
    
    /** 类型 */
    private int type;
    
    /** 是否显示查询布局 */
    private boolean isShowSearchUnit;
    
    /** 查询关键字 */
    private String nameSearchText;
    
    /**
     * Created with the activity, so it posts to the main thread; worker threads use it for
     * dialogs, toasts, list updates and finishing activities.
     */
    private final Handler handler = new Handler();
    
    /**
     * Writes chat-list entries for new one-to-one and group chats and updates an existing group
     * entry's modify time.
     */
    private MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
    
    /**
     * Stores the group record returned by the server when a new group is created.
     */
    private MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();
    
    /**
     * Replaces the member rows of a new group, or adds missing member rows to an existing one.
     */
    private MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();
    
    /**
     * Null or empty means no existing group; StringUtils.isEmpty treats both the same in the
     * confirm handler.
     */
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initWidgits dereferences the view fields, so it runs after the layout is set.
        setContentView(R.layout.select_user_type);

        initWidgits();
    }

    /**
     * 初始化Widget
     */
    private void initWidgits() {

        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	SelectUserTypeActivity.this.finish();
            }
        });

        Intent intent = getIntent();
        // A missing type extra gives 0, which matches no branch below, so no loader starts and the
        // list stays empty.
        type = intent.getIntExtra(PARAM_TYPE, 0);
        isGroup = intent.getBooleanExtra(PARAM_IS_GROUP, false);
        // Not passed by the btnSearch handler, so a search-result screen opened from here always
        // has a null group id.
        groupId = getIntent().getStringExtra(PARAM_GROUP_ID);
        isShowSearchUnit = intent.getBooleanExtra(IS_SHOW_SEARCH_UNIT, false);
        nameSearchText = getIntent().getStringExtra(PARAM_NAMESEARCHTEXT);
        
        Log.d("wpchat", "isGroup:" + isGroup);
        sendUserTypeListView.setDividerHeight(0);
        // This one list is shared by the loader thread, the adapters, search, select-all and
        // confirm. Worker threads fill a separate list, which is copied into it on the main
        // thread through notifyAdapter before the adapter is told about the change.
        final List<BaseMenuDto> list = new ArrayList<BaseMenuDto>();
        // Scratch list owned by the loader thread; it is only read on the main thread, inside the
        // runnable posted by notifyAdapter.
        final List<BaseMenuDto> loaded = new ArrayList<BaseMenuDto>();
        // Each branch sets a title, shows a progress dialog and starts one thread calling a loader
        // with the same leading arguments (group flag, group id, output list, logged-in user).
        if (type == TYPE_INTO) {// 通讯录
            title.setText("\u901a\u8baf\u5f55");
            final ProgressDialog progressDialog =  ProgressDialogUtil.createAndShow(this);
    		new Thread(new Runnable(){
                @Override
                public void run(){
                	try {
                		SelectUserTypeModel.intoBaseAddressByEntry(isGroup, groupId, loaded, getLoginedUser());
                	} catch(Exception e) {
    					Log.e("wpchat", "", e);
    				} finally {
    					// Both steps are in finally, so the dialog closes and whatever was loaded
    					// before an exception is still shown.
    					ProgressDialogUtil.dismis(progressDialog, handler);
    					notifyAdapter(list, loaded);
    				}
                }
            }).start();
        } else if (type == TYPE_STAFF_LIST) {// 员工组织结构
            // Department id and name are read only for this type; a missing name leaves the title
            // empty.
            final String deptId = intent.getStringExtra(PARAM_DEPT_ID);
            final String deptName = intent.getStringExtra(PARAM_DEPT_NAME);
            title.setText(deptName);
            final ProgressDialog progressDialog =  ProgressDialogUtil.createAndShow(this);
    		new Thread(new Runnable(){
                @Override
                public void run(){
                	try {
                		// deptId limits the staff list to one department.
                		SelectUserTypeModel.getStaffListByDeptId(isGroup, groupId, loaded, getLoginedUser(), deptId);
                	} catch(Exception e) {
    					Log.e("wpchat", "", e);
    				} finally {
    					ProgressDialogUtil.dismis(progressDialog, handler);
    					notifyAdapter(list, loaded);
    				}
                }
            }).start();
        } else if (type == TYPE_TEA_DEPT_LIST) {// 教师部门列表
            title.setText("\u90e8\u95e8");
            final ProgressDialog progressDialog =  ProgressDialogUtil.createAndShow(this);
    		new Thread(new Runnable(){
                @Override
                public void run(){
                	try {
                		SelectUserTypeModel.getDeptListByTeaAccountId(isGroup, groupId, loaded, getLoginedUser());
                	} catch(Exception e) {
    					Log.e("wpchat", "", e);
    				} finally {
    					ProgressDialogUtil.dismis(progressDialog, handler);
    					notifyAdapter(list, loaded);
    				}
                }
            }).start();
        } else if (type == TYPE_TEA_STUCLASS_LIST) {// 老师班级列表
            title.setText("\u73ed\u7ea7");
            final ProgressDialog progressDialog =  ProgressDialogUtil.createAndShow(this);
    		new Thread(new Runnable(){
                @Override
                public void run(){
                	try {
                		// Same loader as the type-5 branch, differing only in the last argument.
                		SelectUserTypeModel.getClassListByTeaAccountId(isGroup, groupId, loaded, getLoginedUser(), 1);
                	} catch(Exception e) {
    					Log.e("wpchat", "", e);
    				} finally {
    					ProgressDialogUtil.dismis(progressDialog, handler);
    					notifyAdapter(list, loaded);
    				}
                }
            }).start();
        } else if (type == TYPE_TEA_PARCLASS_LIST) {// 老师家长班级列表
            title.setText("\u73ed\u7ea7");
            final ProgressDialog progressDialog =  ProgressDialogUtil.createAndShow(this);
    		new Thread(new Runnable(){
                @Override
                public void run(){
                	try {
                		SelectUserTypeModel.getClassListByTeaAccountId(isGroup, groupId, loaded, getLoginedUser(), 2);
                	} catch(Exception e) {
    					Log.e("wpchat", "", e);
    				} finally {
    					ProgressDialogUtil.dismis(progressDialog, handler);
    					notifyAdapter(list, loaded);
    				}
                }
            }).start();
        } else if (type == TYPE_TEA_STUCLASS_STU_LIST) {// 老师班级学生列表
            // Class id and name come from the caller for the two class-member types only.
            final String classId = intent.getStringExtra(PARAM_CLASS_ID);
            final String className = intent.getStringExtra(PARAM_CLASS_NAME);
            title.setText(className);
            final ProgressDialog progressDialog =  ProgressDialogUtil.createAndShow(this);
    		new Thread(new Runnable(){
                @Override
                public void run(){
                	try {
                		SelectUserTypeModel.getStudentListByClassId(isGroup, groupId, loaded, getLoginedUser(), classId);
                	} catch(Exception e) {
    					Log.e("wpchat", "", e);
    				} finally {
    					ProgressDialogUtil.dismis(progressDialog, handler);
    					notifyAdapter(list, loaded);
    				}
                }
            }).start();
        } else if (type == TYPE_TEA_PARCLASS_PAR_LIST) {// 老师家长班级家长列表
            final String classId = intent.getStringExtra(PARAM_CLASS_ID);
            final String className = intent.getStringExtra(PARAM_CLASS_NAME);
            title.setText(className);
            final ProgressDialog progressDialog =  ProgressDialogUtil.createAndShow(this);
    		new Thread(new Runnable(){
                @Override
                public void run(){
                	try {
                		SelectUserTypeModel.getParentListByClassId(isGroup, groupId, loaded, getLoginedUser(), classId);
                	} catch(Exception e) {
    					Log.e("wpchat", "", e);
    				} finally {
    					ProgressDialogUtil.dismis(progressDialog, handler);
    					notifyAdapter(list, loaded);
    				}
                }
            }).start();
        } else if (type == TYPE_STU_TEA_LIST) {// 我的老师
        	title.setText("\u8001\u5e08");
            final ProgressDialog progressDialog =  ProgressDialogUtil.createAndShow(this);
    		new Thread(new Runnable(){
                @Override
                public void run(){
                	try {
                		SelectUserTypeModel.getTeacherListByStudentAccountId(isGroup, groupId, loaded, getLoginedUser());
                		} catch(Exception e) {
    					Log.e("wpchat", "", e);
    				} finally {
    					ProgressDialogUtil.dismis(progressDialog, handler);
    					notifyAdapter(list, loaded);
    				}
                }
            }).start();
        } else if (type == TYPE_STU_STU_LIST) {// 同班同学
            title.setText("\u540c\u73ed\u540c\u5b66");
            final ProgressDialog progressDialog =  ProgressDialogUtil.createAndShow(this);
    		new Thread(new Runnable(){
                @Override
                public void run(){
                	try {
                		SelectUserTypeModel.getStudentListByStudentAccountId(isGroup, groupId, loaded, getLoginedUser());
                	} catch(Exception e) {
    					Log.e("wpchat", "", e);
    				} finally {
    					ProgressDialogUtil.dismis(progressDialog, handler);
    					notifyAdapter(list, loaded);
    				}
                }
            }).start();
        } else if (type == TYPE_PAR_PAR_LIST) {// 同班同学的家长
            title.setText("\u540c\u73ed\u540c\u5b66\u7684\u5bb6\u957f");
            final ProgressDialog progressDialog =  ProgressDialogUtil.createAndShow(this);
    		new Thread(new Runnable(){
                @Override
                public void run(){
                	try {
                		SelectUserTypeModel.getParentListByParentAccountId(isGroup, groupId, loaded, getLoginedUser());
                	} catch(Exception e) {
    					Log.e("wpchat", "", e);
    				} finally {
    					ProgressDialogUtil.dismis(progressDialog, handler);
    					notifyAdapter(list, loaded);
    				}
                }
            }).start();
        } else if (type == TYPE_PAR_TEA_LIST) {// 家长的老师
            title.setText("\u8001\u5e08");
            final ProgressDialog progressDialog =  ProgressDialogUtil.createAndShow(this);
    		new Thread(new Runnable(){
                @Override
                public void run(){
                	try {
                		SelectUserTypeModel.getTeacherListByParentAccountId(isGroup, groupId, loaded, getLoginedUser());
                	} catch(Exception e) {
    					Log.e("wpchat", "", e);
    				} finally {
    					ProgressDialogUtil.dismis(progressDialog, handler);
    					notifyAdapter(list, loaded);
    				}
                }
            }).start();
        } else if (type == TYPE_SEARCH_LIST) {// 搜索
            title.setText("\u641c\u7d22\u7ed3\u679c");
            final ProgressDialog progressDialog =  ProgressDialogUtil.createAndShow(this);
    		new Thread(new Runnable(){
                @Override
                public void run(){
                	try {
                		// Also passes the activity itself and the keyword taken from
                		// PARAM_NAMESEARCHTEXT.
                		SelectUserTypeModel.searchByName(isGroup, groupId, loaded, getLoginedUser(), SelectUserTypeActivity.this, nameSearchText);
                	} catch(Exception e) {
    					Log.e("wpchat", "", e);
    				} finally {
    					ProgressDialogUtil.dismis(progressDialog, handler);
    					notifyAdapter(list, loaded);
    				}
                }
            }).start();
        }
        
        //班级选择列表不需要搜索功能
        if (type == TYPE_STAFF_LIST || type == TYPE_TEA_STUCLASS_STU_LIST || type == TYPE_TEA_PARCLASS_PAR_LIST 
        		|| type == TYPE_STU_TEA_LIST || type == TYPE_STU_STU_LIST || type == TYPE_PAR_TEA_LIST 
        		|| type == TYPE_PAR_PAR_LIST || type == TYPE_SEARCH_LIST) {
        	
        	// Outside group mode, the visibility of the confirm and check-all buttons is left as
        	// the layout sets it.
        	if(isGroup) { //群组时显示确定按钮
        		confirmBtn.setVisibility(View.VISIBLE);
        		selectAll.setVisibility(View.VISIBLE);
        	} 
        	  
			// Filtering works on the already-loaded list in memory and makes no new load.
			searchLayout.setVisibility(View.VISIBLE);
			// Each change rebuilds a filtered list from the shared list and swaps it into a new
			// adapter. The filtered list holds the same dto objects, so checks made while filtered
			// carry over to the shared list read by confirm.
			keyWord.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence words, int start,
						int before, int count) {
					Log.d("wpchat", "SEARCH WORDS:" + words.toString());
				    // Empty text first resets the adapter to the full list. The filter below still
				    // runs: every name contains "", so a non-empty list is shown again in full,
				    // while an empty list shows the no-result view.
				    if (StringUtils.isEmpty(words.toString())) {
				        clearBtn.setVisibility(View.INVISIBLE);
				        noResult.setVisibility(View.GONE);
				        sendUserTypeListView.setVisibility(View.VISIBLE);	
			            adapter = new BaseActivityListAdapter(SelectUserTypeActivity.this, list);
			            sendUserTypeListView.setAdapter(adapter);
				    } else {
				        clearBtn.setVisibility(View.VISIBLE);
				    }
				    
				    List<BaseMenuDto> searchList = new ArrayList<BaseMenuDto>();
				    for (BaseMenuDto baseMenuDto : list) {
				    	// Items that are neither activity nor selection dtos keep an empty name,
				    	// so they match only empty text.
				    	String userName = "";
						if (baseMenuDto instanceof ActivityMenuDto) {
							ActivityMenuDto dto = (ActivityMenuDto)baseMenuDto;
							userName = dto.getName();
						} else if(baseMenuDto instanceof SelectionMenuDto) {
							SelectionMenuDto selectionMenuDto = (SelectionMenuDto)baseMenuDto;
							userName = selectionMenuDto.getAccount().getRealName();
						} 
						
						// A case-sensitive substring match on the display name, for example "Zhang
						// Wei" matches "Wei" but not "wei".
						if(userName.contains(words)) {
							searchList.add(baseMenuDto);
						}
					}
				    
				    Log.d("wpchat", "SEARCH RESULT:searchList SIZE:" + searchList.size() + ";list SIZE:" + list.size());
				    // With no match, the list is only hidden, and the previous adapter stays set
				    // until the next change.
				    if (searchList.size() > 0) {
				        noResult.setVisibility(View.GONE);
				        sendUserTypeListView.setVisibility(View.VISIBLE);	
			            adapter = new BaseActivityListAdapter(SelectUserTypeActivity.this, searchList);
			            sendUserTypeListView.setAdapter(adapter);
				    } else {
				        noResult.setVisibility(View.VISIBLE);
				        sendUserTypeListView.setVisibility(View.INVISIBLE);
				    }
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
				}
			});
			clearBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Setting empty text fires onTextChanged, which restores the full list; hiding
					// the button here repeats what that callback does.
					keyWord.setText("");
					clearBtn.setVisibility(View.INVISIBLE);
				}
			});
        }
        
        // Created after the loader threads start, but their posted runnables run on the main
        // thread only after onCreate returns, so notifyAdapter always finds this field set.
        adapter = new BaseActivityListAdapter(this, list);
        sendUserTypeListView.setAdapter(adapter);
        
        // Collects checked users and picks one of three outcomes: a one-to-one chat, a new group,
        // or an addition to an existing group.
        View.OnClickListener MulSelConfirmBtnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final List<Account> selectedUsers = new ArrayList<Account>();
				// The set removes duplicate ids, and it always includes the logged-in user so the
				// server receives the full member list.
				final Set<String> memberAccountIds = new HashSet<String>();
				
				memberAccountIds.add(getLoginedUser().getAccountId());
				// Scans the full shared list rather than any filtered view, so checks made while a
				// filter was active are counted.
				for (BaseMenuDto temp : list) {
					if(temp instanceof SelectionMenuDto) {
						SelectionMenuDto dto = (SelectionMenuDto)temp;
						if(dto.isChecked()) {
							selectedUsers.add(dto.getAccount());
							memberAccountIds.add(dto.getAccount().getAccountId());
						}
					}
				}
				
				if(selectedUsers.isEmpty()) {
					ToastUtils.displayTextLong(SelectUserTypeActivity.this, "\u8bf7\u9009\u62e9\u8981\u53d1\u8d77\u804a\u5929\u7684\u7528\u6237");
				} else {
					// Saves the checked accounts locally before any chat or group step, including
					// on the path that then fails for lack of network.
					AccountModel.instance(SelectUserTypeActivity.this).addOrModifyAccountUsers(selectedUsers.toArray(new Account[selectedUsers.size()]));
					// Exactly one checked user with no group id opens a direct chat locally, with
					// no network call.
					if (selectedUsers.size() == 1 && StringUtils.isEmpty(groupId)) { //单聊
						Account account = selectedUsers.get(0);
						msgListDaoAdapter.addMsgListIfNotExists(new MsgList(account.getAccountId(), ToType.USER.getValue(), getLoginedUser().getAccountId()));
						
						Intent intent2 = new Intent();
						intent2.setClass(SelectUserTypeActivity.this, ChatActivity.class);
						intent2.putExtra("toType", ToType.USER.getValue());
						intent2.putExtra("toId", account.getAccountId());
						startActivity(intent2);
					} else {
						// Both group paths need the server, so the network is checked before the
						// dialog and thread start.
						if(!ContextUtils.hasNetwork(SelectUserTypeActivity.this)) {
							ToastUtils.displayTextLong(SelectUserTypeActivity.this, "\u8bf7\u5148\u8fde\u63a5WIFI\u6216\u8702\u7a9d\u7f51\u7edc");
						} else {
							final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(SelectUserTypeActivity.this);
							new Thread() {
								@Override
								public void run() {
									try {
										// A new group is created here only with two or more
										// checked users, because the single-user case returned
										// above. That guarantees indexes 0 and 1 below exist.
										if(StringUtils.isEmpty(groupId)) {
											StringBuilder str = new StringBuilder();
											// Default group name built from the first two checked
											// names, for example "Li", "Wang" gives Li, then the
											// separator, then Wang, then the suffix.
											str.append(selectedUsers.get(0).getRealName()).append("\u3001")
											.append(selectedUsers.get(1).getRealName()).append("\u7b49");
											
											// Blocks this worker thread for up to 6000 ms; on
											// expiry a TimeoutException reaches the catch below.
											AbstractMessage resp = MsgClient.getInstance().sendMessage2WaitResponse(null, new GroupCreateMessage(true, "", new ArrayList<String>(memberAccountIds), str.toString()), 6000L);
											// A response of any other type is ignored: no toast,
											// and the dialog is still dismissed in finally.
											if(resp instanceof GroupCreateRespMessage ) {
												GroupCreateRespMessage gr = (GroupCreateRespMessage)resp;
												if(gr.isSuccess()) {
													// The group record keeps the server id, the
													// generated name and the member hash; the member
													// rows are then replaced with the sent id set.
													msgGroupDaoAdapter.addOrModifyGroup(new MsgGroup(gr.getGroupId(), str.toString(), gr.getGroupMemberHash()));
													msgGroupMemberDaoAdapter.removeAndAddGroupMembers(gr.getGroupId(), memberAccountIds);
													
													msgListDaoAdapter.addMsgListIfNotExists(new MsgList(gr.getGroupId(), ToType.GROUP.getValue(), getLoginedUser().getAccountId()));
													
													// The new group chat opens by server group id with
													// the group target type.
													Intent intent3 = new Intent();
													intent3.setClass(SelectUserTypeActivity.this, ChatActivity.class);
													intent3.putExtra("toType", ToType.GROUP.getValue());
											        intent3.putExtra("toId", gr.getGroupId());
											        startActivity(intent3);
												} else {
													ToastUtils.displayTextLong2Handler(SelectUserTypeActivity.this, "\u5904\u7406\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5", handler);
												}
											}
										} else {
											// Stores any member accounts not yet known locally
											// before asking the server to add them to the existing
											// group.
											AccountModel.instance(SelectUserTypeActivity.this).addNotExistUser(getLoginedUser(), false, ArrayUtils.toArray(memberAccountIds));
											
											// The false flag and the existing group id mark this
											// as an addition; the empty name leaves the group name
											// untouched here.
											AbstractMessage resp = MsgClient.getInstance().sendMessage2WaitResponse(null, new GroupCreateMessage(false, groupId, new ArrayList<String>(memberAccountIds), ""), 6000L);
											if(resp instanceof GroupCreateRespMessage ) {
												GroupCreateRespMessage gr = (GroupCreateRespMessage)resp;
												if(gr.isSuccess()) {
													// Member rows are added only where missing, and the
													// chat-list entry gets a new modify time.
													msgGroupMemberDaoAdapter.addGroupMembersIfNotExists(gr.getGroupId(), memberAccountIds);
													
													msgListDaoAdapter.modifyModifyTime(gr.getGroupId(), ToType.GROUP.getValue(), getLoginedUser().getAccountId());
													
													// Posted to the main thread because activities are
													// finished from here after a worker-thread response.
													handler.post(new Runnable() {
														@Override
														public void run() {
															ActivityManager.finishAllActivitiesNotFrameActivity(ChatActivity.class);
														}
													});
												} else {
													ToastUtils.displayTextLong2Handler(SelectUserTypeActivity.this, "\u5904\u7406\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5", handler);
												}
											}
										}
			                   } catch (TimeoutException e) {
			                        // The toast goes through the handler because this code runs on
			                        // the worker thread.
			                        ToastUtils.displayTextLong2Handler(SelectUserTypeActivity.this, "\u5904\u7406\u8d85\u65f6,\u8bf7\u7a0d\u540e\u91cd\u8bd5", handler);
			                   } finally {
			                        // Runs on success, failure and timeout alike, so the dialog
			                        // never stays open after the request ends.
			                        ProgressDialogUtil.dismis(progressDialog, handler);
			                    }
			                }
			            }.start();
					}
				}
			}
			}
        };
        confirmBtn.setOnClickListener(MulSelConfirmBtnListener);
        
		// isSelectAll starts true, so the first click checks every selection item, the second
		// unchecks them all, and so on. The dto objects are shared with any filtered list, so the
		// currently set adapter shows the change.
		selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (BaseMenuDto bmd : list) {
					if(bmd instanceof SelectionMenuDto) {
						SelectionMenuDto smd = (SelectionMenuDto)bmd;
						smd.setChecked(isSelectAll);
					}
				}
				
				isSelectAll = !isSelectAll;
				adapter.notifyDataSetChanged();
			}
		});
        
        // The second search bar opens a new screen instead of filtering the current list.
        if(isShowSearchUnit) {
        	searchLayout2.setVisibility(View.VISIBLE);
        	btnSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Validators.isEmpty(inputSearch.getText().toString())) {
				        ToastUtils.displayTextShort(SelectUserTypeActivity.this, "\u8bf7\u8f93\u5165\u641c\u7d22\u540d\u5b57\u5173\u952e\u5b57");
				    } else {// 搜索
				        Intent intent = new Intent();
				        // Literal keys with the same values as PARAM_TYPE and PARAM_IS_GROUP. No
				        // group id or IS_SHOW_SEARCH_UNIT flag is passed, so the result screen has
				        // no existing group and no second search bar.
				        intent.putExtra("type", TYPE_SEARCH_LIST);
				        intent.putExtra("isGroup", isGroup);
				        intent.putExtra(PARAM_NAMESEARCHTEXT, inputSearch.getText().toString());
				        intent.setClass(SelectUserTypeActivity.this, SelectUserTypeActivity.class);
				        startActivity(intent);
				    }
				}
			});
        }
        
    }
    
    /**
     * Closes the injected model; loader threads that are still running are not stopped here.
     */
    @Override
    protected void onDestroy() {
    	Log.d("wpchat", "SelectUserTypeActivity onDestroy");
    	selectUserTypeModel.close();
    	
    	super.onDestroy();
    }
    
    /**
     * 在主线程把加载结果加入列表并通知适配器刷新
     */
    private void notifyAdapter(final List<BaseMenuDto> target, final List<BaseMenuDto> loaded) {
    	// Appends rather than replaces, and each screen calls this once. It notifies whichever
    	// adapter is set, so while a filter is active the newly loaded items show up only after
    	// the next text change.
    	handler.post(new Runnable() {
			@Override
			public void run() {
				target.addAll(loaded);
				adapter.notifyDataSetChanged();
			}
		});
    }
}
