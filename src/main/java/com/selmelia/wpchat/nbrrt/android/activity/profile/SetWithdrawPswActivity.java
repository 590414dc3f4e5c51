/*
 * Lets the logged-in user set a six-digit withdrawal password after re-entering their login
 * password. Tapping "确定" reads the three fields and checks them with isContentLegal. It then
 * encodes the new password with SecurityUtils.encodeByMD5 and sends it through ModifyAccountTask
 * under the "drawpassword" key. The encoded value is written to the local Account record and saved
 * through AccountDaoAdapter only in the success callback, after which the activity returns
 * RESULT_OK. The field text carries the encoded value from the click to that callback, and
 * contentText decides whether the plain password goes back to the caller.
 */
package com.selmelia.wpchat.nbrrt.android.activity.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.BaseTitleActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.asynctask.user.ModifyAccountTask;
import com.selmelia.wpchat.nbrrt.android.db.AccountDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置提现密码 复用 ModifyAccountTask
 */

public class SetWithdrawPswActivity extends BaseTitleActivity{
        
        
         //提现密码的参数标识
         public static final String WITHDRAWPASSWORD = "drawpassword";
         /**
          * Created in onCreate and used only in the success callback to save the updated account
          * locally.
          */
         private AccountDaoAdapter accountDaoAdapter;
         /**
          * Replaced in onCreate by the record found for the logged-in account id, so the default
          * instance is only a placeholder until then.
          */
         private Account account = new Account();
         //获取用户输入的 原登录密码 新提现密码 确认提现密码
         private String loginInPassword ;
         /**
          * Raw, unencoded values copied from the edit texts on each confirm tap.
          */
         private String newPassword1 ;
         private String newPassword2 ;
         /**
          * Holds the encoded new password. It is set before the task starts and read by the
          * success callback, so the server and the local record get the same value.
          */
         private String text ="";
         /**
          * The CONTENT extra read in initWidgets. When it is non-empty, a successful save also
          * returns the plain new password under the same key.
          */
         private String contentText;
         /**
          * Serves as the key both for the incoming extra and for the returned password.
          */
         public static final String CONTENT = "content";
         
         /**
          * The layout is modify_pwd. initWidgets relabels the old-password label as the login
          * password and hides findCodeTextView.
          */
         @InjectView(R.id.findCodeTextView)
         private TextView findCodeTextView;
         @InjectView(R.id.oldPswText)
         private TextView loginInPswText;
         @InjectView(R.id.oldPswEditText)
         private EditText loginInPswEditText;
         @InjectView(R.id.newPsw1EditText)
         private EditText newPsw1EditText;
         @InjectView(R.id.newPsw2EditText)
         private EditText newPsw2EditText;
         
         @Override
         protected void onCreate(Bundle savedInstanceState)
         {
                  super.onCreate(savedInstanceState);
                  setContentView(R.layout.modify_pwd);
                  // Needs a logged-in user, because the account is looked up by that user's
                  // account id.
                  account = AccountModel.instance(this).getAccountByAccountId(getLoginedUser().getAccountId());
                  //初始化数据库框架
                  accountDaoAdapter = new AccountDaoAdapter();
                  // Runs after setContentView so the layout's views exist when initWidgets sets
                  // text and visibility on them.
                  initWidgets();
         }
         
         @Override
         protected TitleBarWraper initTitle()
         {
                  // The left action closes without a result, so the caller sees the default
                  // cancelled result. The right action runs validation and the save.
                  return new TitleBarWraper("设置提现密码", new View.OnClickListener()
                  {
                           @Override
                           public void onClick(View v)
                           {
                        	    finish();
                           }
                  }, "确定", new View.OnClickListener()
                  {
                           @Override
                           public void onClick(View v)
                           {
                        	   //隐藏输入法
                       			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                       			// Hides the keyboard first, so validation toasts and the result
                       			// are not covered by it.
                       			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        	   loginInPassword = loginInPswEditText.getText().toString();
                        	   newPassword1 = newPsw1EditText.getText().toString();
                        	   newPassword2 = newPsw2EditText.getText().toString();
                        	   // isContentLegal shows its own toast when it fails, so a false
                        	   // result simply ends the tap with nothing sent.
                        	   Boolean isSave = isContentLegal(loginInPassword,newPassword1,newPassword2);
                        	   if(isSave){
                        		   //加密储存
                           	        	text = SecurityUtils.encodeByMD5(newPassword2);

                                         ModifyAccountTask modifyAccountTask = new ModifyAccountTask(SetWithdrawPswActivity.this, true);
                                         modifyAccountTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>()
                                         {
                                                  @Override
                                                  public void successCallback(Result<Object> result)
                                                  { 
                                                	  // The local copy changes only after the server
                                                	  // reports success, so a failed request leaves the
                                                	  // stored account untouched.
                                                	  account.setDrawPassword(text);
                                                	  accountDaoAdapter.modifyAccount(account);
                                                	  ToastUtils.displayTextShort(SetWithdrawPswActivity.this, "设置成功");
                                                	 // The plain password goes back only when the caller
                                                	 // passed a non-empty CONTENT extra.
                                                	 if (!Validators.isEmpty(contentText))
                                                                  {
                                                		     getIntent().putExtra(CONTENT, newPassword2);
                                                         }

                                                         // Returns the launching intent itself as the result
                                                         // data.
                                                         setResult(RESULT_OK, getIntent());
                                                         finish();
                                                  }       
                                         });
                                         modifyAccountTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>()
                                         {
                                                  @Override
                                                  public void failCallback(Result<Object> result)
                                                  {
                                                	  // On failure the activity stays open with the fields
                                                	  // still filled in, so the user can tap confirm
                                                	  // again.
                                                	  ToastUtils.displayTextLong(SetWithdrawPswActivity.this, "设置失败");
                                                  }
                                         });
                                         // Sends the logged-in user, the encoded password and the
                                         // parameter key that selects which account field to
                                         // modify.
                                         modifyAccountTask.execute(getLoginedUser() ,text,WITHDRAWPASSWORD); 
                           	       }

                           }
                  });
         }
         
         private void initWidgets()
         {
        	 contentText = getIntent().getStringExtra(CONTENT);
        	 loginInPswText.setText("登录密码：");
        	 findCodeTextView.setVisibility(View.GONE);
        	 
        	// Toggles the soft keyboard from a timer thread 200 ms after setup. Because this is a
        	// toggle, it hides the keyboard if it is already showing.
        	Timer timer = new Timer();
    		timer.schedule(new TimerTask() {
    			@Override
    			public void run() {
    				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    			}
    		}, 200);
         }
         //限制设置的提现密码///
         private Boolean isContentLegal(String loginInPassword,String newPassword1,String newPassword2){
        	 // Checks run in order and only the first failure's toast is shown. For example, an
        	 // empty login password with mismatched new passwords shows only "请输入登录密码".
        	 boolean isSave = true;
        	 if (Validators.isEmpty(loginInPassword)){
        		 ToastUtils.displayTextShort(this, "请输入登录密码");
        		 isSave = false;
        	 }else if(Validators.isEmpty(newPassword1)) {
        		 ToastUtils.displayTextShort(this, "请输入新密码");
        		 isSave = false;
        	 }else if(Validators.isEmpty(newPassword2)) {
        		 ToastUtils.displayTextShort(this, "请输入确认密码");
        		 isSave = false;
        	 }else if (!loginInPassword.equals(SecurityUtils.decodeBySelf(getLoginedUser().getPassword()))){
        		 ToastUtils.displayTextShort(this, "请输入正确的登录密码");
        		 isSave = false;
        	 }else if (newPassword1.length()>6|| newPassword1.length()<6 || !Validators.isNumber(newPassword1)){
        		 ToastUtils.displayTextShort(this, "提现密码要求6位数字，请重新输入");
        		 isSave = false;
        	 }else if(!newPassword1.equals(newPassword2) ){
        		 ToastUtils.displayTextShort(this, "两次输入的新密码不一致");
        		 isSave = false;
        	 }
        	 return isSave;
         }
         
}
