/*
 * Fills a caller-supplied list of menu entries for a screen where users are picked or browsed, and
 * keeps the local friend list in step with the chat server. Each entry is either a
 * SelectionMenuDto wrapping an Account, used when isGroup is true, or an ActivityMenuDto that
 * opens UserDetailActivity or SelectUserTypeActivity with a Bundle of extras. Local friends come
 * from the database adapters held by an instance. Directory levels come from static methods that
 * POST the logged-in account id to /baseAddress/ endpoints on the user's web server and parse the
 * JSON reply. Entries that reopen SelectUserTypeActivity carry isGroup, groupId and an integer
 * type code, so the next level is built with the same group context.
 */
package com.selmelia.wpchat.nbrrt.android.model;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.nbrrt.android.activity.UserDetailActivity;
import com.selmelia.wpchat.nbrrt.android.activity.chat.SelectUserTypeActivity;
import com.selmelia.wpchat.nbrrt.android.db.AccountDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.FriendDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.ActivityMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.BaseMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.SelectionMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.friend.Friend;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.socket.MsgClient;
import com.selmelia.wpchat.nbrrt.android.util.ArrayUtils;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.weixinserver.message.FromQueryFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.FromQueryFriendRespMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entries are appended to the list the caller passes in and nothing is returned, so a caller that
 * reuses a list must clear it first. Every request returns its result directly, so callers should
 * expect each method to block until the server answers or fails.
 */
public class SelectUserTypeModel {

    /**
     * Both adapters are created once per model and are used only by the instance methods; the
     * static methods work purely from server replies.
     */
    private final FriendDaoAdapter friendDaoAdapter = new FriendDaoAdapter();
    private final AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter();

    /**
     * Kept only for the AccountModel lookup in getLocalFriendList.
     */
    private final Context context;

    public SelectUserTypeModel(Context context) {
        this.context = context;
    }

    /**
     * Sends the locally stored friend hash over the socket and, only when the reply says an update
     * is needed, replaces the stored friend list for the account id named in the reply.
     */
    public void updateFriend(LoginedUser loginedUser) {
        FromQueryFriendMessage fromQueryFriendMessage = new FromQueryFriendMessage();
        fromQueryFriendMessage.setAccountId(loginedUser.getAccountId());
        // Loaded here only to pick a hash to send; the rows themselves are not changed by this
        // step.
        List<Friend> friendList = friendDaoAdapter.getFriendListByAccountId(loginedUser.getAccountId());
        if (friendList.isEmpty()) {
            // With no stored friends there is no hash to reuse, so a fixed constant is sent
            // instead and the server's reply decides whether a refresh happens.
            fromQueryFriendMessage.setFriendHash("00000000000000000000000000000000");
        } else {
            // Only the first row's hash is read, so every stored row is expected to carry the same
            // value.
            fromQueryFriendMessage.setFriendHash(friendList.get(0).getFriendHash());
        }

        AbstractMessage message = null;
        try {
            // Waits for a matching reply with a 5000L timeout and a fresh id from UUIDUtils. Any
            // exception is swallowed, leaving message null.
            message = MsgClient.getInstance().sendMessage2WaitResponse(UUIDUtils.createId(), fromQueryFriendMessage,
                    5000L);
        } catch (Exception e) {
        }
        // A null or differently typed reply fails this check, so a timeout or send error simply
        // leaves the local friend list as it was.
        if (message instanceof FromQueryFriendRespMessage) {
            FromQueryFriendRespMessage fromQueryFriendRespMessage = (FromQueryFriendRespMessage) message;
            // Any value other than 1 means the stored list is kept.
            if (fromQueryFriendRespMessage.getIsNeedUpdateFriend() == 1) {
                friendDaoAdapter.updateFriendListByAccountId(fromQueryFriendRespMessage.getAccountId(),
                        fromQueryFriendRespMessage.getFriendAccountIdList());
            }
        }
    }

    /**
     * Builds entries from the local friend list: one SelectionMenuDto per account when isGroup is
     * true, otherwise one ActivityMenuDto labelled with the real name that opens
     * UserDetailActivity.
     */
    public void getLocalFriendList(List<BaseMenuDto> list, boolean isGroup, LoginedUser loginedUser) {
        List<String> friendAccountIdList = friendDaoAdapter.getFriendAccountIdListByAccountId(loginedUser.getAccountId(), true);

        // Runs before the account map is read, so moving it after the read would change which
        // accounts that read can see if this call stores any.
        AccountModel.instance(context).addNotExistUser(loginedUser, false, ArrayUtils.toArray(friendAccountIdList));

        // Only ids present as keys in the returned map get an entry, and entries are added in that
        // map's iteration order.
        Map<String, Account> accountId2AccountMap = accountUserDaoAdapter.getAccountUserMap(ArrayUtils.toArray(friendAccountIdList));

        for (Map.Entry<String, Account> entry : accountId2AccountMap.entrySet()) {
            if (isGroup) {
                list.add(new SelectionMenuDto(entry.getValue()));
            } else {
                Bundle b = new Bundle();
                // Unlike the server-built entries, this bundle carries only the account id and
                // sets neither of the is.show flags.
                b.putSerializable("accountId", entry.getValue().getAccountId());
                list.add(new ActivityMenuDto(entry.getValue().getRealName(), UserDetailActivity.class, b));
            }
        }
    }

    /**
     * Asks the server for users whose names match nameSearchText and adds one entry per user in
     * the order of userArray. The context parameter is not read.
     */
    public static void searchByName(boolean isGroup, String groupId, List<BaseMenuDto> list,
            LoginedUser loginedUser, Context context, String nameSearchText) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("nameSearchText", nameSearchText);
        try {
            // The URL is the account's configured web server base plus a fixed path, and the
            // account id is passed both as a form field and as a separate argument to the request.
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/baseAddress/getUserListByNameSearch.htm", paramsMap,
                    loginedUser.getAccountId());
            // An empty reply adds nothing and raises no error.
            if (!Validators.isEmpty(ret)) {
                JSONObject retObj = new JSONObject(ret);
                // Any success value other than the string "1" adds nothing; a reply without a
                // success key throws and ends in the catch below.
                if ("1".equals(retObj.getString("success"))) {
                    JSONArray userArray = retObj.getJSONArray("userArray");
                    int n = userArray.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject object = userArray.getJSONObject(i);
                        String accountId = object.getString("accountId");
                        String name = object.getString("name");
                        // The Account is built from only the id and name in the reply, so fields
                        // that a stored account would hold are not filled in here.
                        Account account = new Account(accountId, name);
                        if (isGroup) {
                            Bundle bundle = new Bundle();
                            bundle.putString("groupId", groupId);
                            list.add(new SelectionMenuDto(account));
                        } else {
                            // 查看个人信息
                            Bundle bundle = new Bundle();
                            bundle.putString("accountId", account.getAccountId());
                            // Both flags are set true for every server-sourced person entry.
                            bundle.putBoolean("is.show.msgbtn", true);
                            bundle.putBoolean("is.show.friendrequestbtn", true);
                            list.add(new ActivityMenuDto(name, UserDetailActivity.class, bundle));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Network and JSON errors are logged and not rethrown. Entries added before the
            // failure stay in the list, so a bad item midway leaves a partial list.
            Log.e("wpchat", "", ex);
        }
    }

    /**
     * Builds the top level of the directory from the role the server returns in the message field.
     * TEACHER yields three entries with type codes 3, 4 and 5. PARENT yields two entries with
     * codes 10 and 11. STUDENT yields two entries with codes 8 and 9. STAFF yields one entry per
     * department with code 2. Any other role adds nothing.
     */
    public static void intoBaseAddressByEntry(boolean isGroup, String groupId, List<BaseMenuDto> list,
            LoginedUser loginedUser) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/baseAddress/intoBaseAddressByEntry.htm", paramsMap,
                    loginedUser.getAccountId());
            if (!Validators.isEmpty(ret)) {
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(retObj.getString("success"))) {
                    // The role arrives in the message field, not in a dedicated one.
                    String type = retObj.getString("message");
                    if ("TEACHER".equals(type)) {
                        // 教师
                        Bundle bundle1 = new Bundle();
                        bundle1.putBoolean("isGroup", isGroup);
                        bundle1.putString("groupId", groupId);
                        // Labels are teacher, student and parent. The code alone tells
                        // SelectUserTypeActivity which list to load next.
                        bundle1.putInt("type", 3);
                        list.add(new ActivityMenuDto("教师", SelectUserTypeActivity.class, bundle1));
                        // 学生
                        Bundle bundle2 = new Bundle();
                        bundle2.putBoolean("isGroup", isGroup);
                        bundle2.putString("groupId", groupId);
                        bundle2.putInt("type", 4);
                        list.add(new ActivityMenuDto("学生", SelectUserTypeActivity.class, bundle2));
                        // 家长
                        Bundle bundle3 = new Bundle();
                        bundle3.putBoolean("isGroup", isGroup);
                        bundle3.putString("groupId", groupId);
                        bundle3.putInt("type", 5);
                        list.add(new ActivityMenuDto("家长", SelectUserTypeActivity.class, bundle3));
                    } else if ("PARENT".equals(type)) {
                        // 教师
                        Bundle bundle1 = new Bundle();
                        bundle1.putBoolean("isGroup", isGroup);
                        bundle1.putString("groupId", groupId);
                        bundle1.putInt("type", 10);
                        list.add(new ActivityMenuDto("教师", SelectUserTypeActivity.class, bundle1));
                        // 同班同学的家长
                        Bundle bundle2 = new Bundle();
                        bundle2.putBoolean("isGroup", isGroup);
                        bundle2.putString("groupId", groupId);
                        bundle2.putInt("type", 11);
                        list.add(new ActivityMenuDto("同班同学的家长", SelectUserTypeActivity.class, bundle2));
                    } else if ("STUDENT".equals(type)) {
                        // 教师
                        Bundle bundle1 = new Bundle();
                        bundle1.putBoolean("isGroup", isGroup);
                        bundle1.putString("groupId", groupId);
                        bundle1.putInt("type", 8);
                        list.add(new ActivityMenuDto("教师", SelectUserTypeActivity.class, bundle1));
                        // 同班同学
                        Bundle bundle2 = new Bundle();
                        bundle2.putBoolean("isGroup", isGroup);
                        bundle2.putString("groupId", groupId);
                        bundle2.putInt("type", 9);
                        list.add(new ActivityMenuDto("同班同学", SelectUserTypeActivity.class, bundle2));
                    } else if ("STAFF".equals(type)) {
                        // Staff get one entry per department from deptArray. A reply without that
                        // array throws and is logged, adding nothing for this role.
                        JSONArray deptArray = retObj.getJSONArray("deptArray");
                        int n = deptArray.length();
                        for (int i = 0; i < n; i++) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isGroup", isGroup);
                            bundle.putString("groupId", groupId);
                            // Type 2 is shared with the department entries built by
                            // getStaffListByDeptId and getDeptListByTeaAccountId.
                            bundle.putInt("type", 2);

                            JSONObject object = deptArray.getJSONObject(i);
                            String deptId = object.getString("deptId");
                            String deptName = object.getString("deptName");
                            bundle.putString("deptId", deptId);
                            bundle.putString("deptName", deptName);

                            list.add(new ActivityMenuDto(deptName, SelectUserTypeActivity.class, bundle));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("wpchat", "", ex);
        }
    }

    /**
     * Lists one department level. First come the sub-departments, each reopening
     * SelectUserTypeActivity with type 2 and its own deptId, and then the staff in that department
     * as person entries.
     */
    public static void getStaffListByDeptId(boolean isGroup, String groupId, List<BaseMenuDto> list,
            LoginedUser loginedUser, String deptId) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("deptId", deptId);
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/baseAddress/getStaffListByDeptId.htm", paramsMap,
                    loginedUser.getAccountId());
            if (!Validators.isEmpty(ret)) {
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(retObj.getString("success"))) {
                    // Sub-departments are added before users, so they always head the list.
                    JSONArray deptArray = retObj.getJSONArray("deptArray");
                    int n = deptArray.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject object = deptArray.getJSONObject(i);
                        String subDeptId = object.getString("deptId");
                        String deptName = object.getString("deptName");
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isGroup", isGroup);
                        bundle.putString("groupId", groupId);
                        bundle.putInt("type", 2);
                        bundle.putString("deptId", subDeptId);
                        // Only the deptName passed on to the next screen gets the suffix; the menu
                        // label below keeps the plain name.
                        bundle.putString("deptName", deptName + "（部门）");
                        list.add(new ActivityMenuDto(deptName, SelectUserTypeActivity.class, bundle));
                    }
                    // Read after the department loop, so a missing userArray still leaves the
                    // department entries in place when the exception is logged.
                    JSONArray userArray = retObj.getJSONArray("userArray");
                    n = userArray.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject object = userArray.getJSONObject(i);
                        String accountId = object.getString("accountId");
                        String name = object.getString("name");
                        Account account = new Account(accountId, name);
                        if (isGroup) {
                            Bundle bundle = new Bundle();
                            bundle.putString("groupId", groupId);
                            list.add(new SelectionMenuDto(account));
                        } else {
                            // 查看个人信息
                            Bundle bundle = new Bundle();
                            bundle.putString("accountId", account.getAccountId());
                            bundle.putBoolean("is.show.msgbtn", true);
                            bundle.putBoolean("is.show.friendrequestbtn", true);
                            list.add(new ActivityMenuDto(name, UserDetailActivity.class, bundle));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("wpchat", "", ex);
        }
    }

    /**
     * Lists the departments the server returns for this account, each reopening
     * SelectUserTypeActivity with type 2 and the department id and name.
     */
    public static void getDeptListByTeaAccountId(boolean isGroup, String groupId, List<BaseMenuDto> list,
            LoginedUser loginedUser) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/baseAddress/getDeptListByTeaAccountId.htm", paramsMap,
                    loginedUser.getAccountId());
            if (!Validators.isEmpty(ret)) {
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(retObj.getString("success"))) {
                    JSONArray deptArray = retObj.getJSONArray("deptArray");
                    int n = deptArray.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject object = deptArray.getJSONObject(i);
                        String deptId = object.getString("deptId");
                        String deptName = object.getString("deptName");

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isGroup", isGroup);
                        bundle.putString("groupId", groupId);
                        bundle.putString("deptId", deptId);
                        bundle.putString("deptName", deptName);
                        // Same code as the staff department entries, so the next screen handles
                        // both alike.
                        bundle.putInt("type", 2);

                        list.add(new ActivityMenuDto(deptName, SelectUserTypeActivity.class, bundle));
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("wpchat", "", ex);
        }
    }

    /**
     * Lists the account's classes, each reopening SelectUserTypeActivity with the class id and
     * name and a code derived from the caller's type.
     */
    public static void getClassListByTeaAccountId(boolean isGroup, String groupId, List<BaseMenuDto> list,
            LoginedUser loginedUser, int type) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/baseAddress/getClassListByTeaAccountId.htm", paramsMap,
                    loginedUser.getAccountId());
            if (!Validators.isEmpty(ret)) {
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(retObj.getString("success"))) {
                    JSONArray classArray = retObj.getJSONArray("classArray");
                    int n = classArray.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject object = classArray.getJSONObject(i);
                        String classId = object.getString("classId");
                        String className = object.getString("className");

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isGroup", isGroup);
                        bundle.putString("groupId", groupId);
                        bundle.putString("classId", classId);
                        bundle.putString("className", className);
                        // Only type 1 maps to code 6. For example, type 1 gives 6, while type 2 or
                        // 0 gives 7.
                        bundle.putInt("type", 1 == type ? 6 : 7);

                        list.add(new ActivityMenuDto(className, SelectUserTypeActivity.class, bundle));
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("wpchat", "", ex);
        }
    }

    /**
     * Lists the students of one class as person entries, sending both the account id and the class
     * id.
     */
    public static void getStudentListByClassId(boolean isGroup, String groupId, List<BaseMenuDto> list,
            LoginedUser loginedUser, String classId) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("classId", classId);
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/baseAddress/getStudentListByClassId.htm", paramsMap,
                    loginedUser.getAccountId());
            if (!Validators.isEmpty(ret)) {
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(retObj.getString("success"))) {
                    // Read from studentArray. An item missing accountId or name throws and stops
                    // the loop at that item.
                    JSONArray studentArray = retObj.getJSONArray("studentArray");
                    int n = studentArray.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject object = studentArray.getJSONObject(i);
                        String accountId = object.getString("accountId");
                        String name = object.getString("name");
                        Account account = new Account(accountId, name);
                        if (isGroup) {
                            Bundle bundle = new Bundle();
                            bundle.putString("groupId", groupId);
                            list.add(new SelectionMenuDto(account));
                        } else {
                            // 查看个人信息
                            Bundle bundle = new Bundle();
                            bundle.putString("accountId", account.getAccountId());
                            bundle.putBoolean("is.show.msgbtn", true);
                            bundle.putBoolean("is.show.friendrequestbtn", true);
                            list.add(new ActivityMenuDto(name, UserDetailActivity.class, bundle));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("wpchat", "", ex);
        }
    }

    /**
     * Lists the parents of one class as person entries. Apart from the endpoint and the
     * parentArray key, it works like getStudentListByClassId.
     */
    public static void getParentListByClassId(boolean isGroup, String groupId, List<BaseMenuDto> list,
            LoginedUser loginedUser, String classId) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("classId", classId);
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/baseAddress/getParentListByClassId.htm", paramsMap,
                    loginedUser.getAccountId());
            if (!Validators.isEmpty(ret)) {
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(retObj.getString("success"))) {
                    // Items are added in array order with no check for duplicates, so an account
                    // listed twice yields two entries.
                    JSONArray parentArray = retObj.getJSONArray("parentArray");
                    int n = parentArray.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject object = parentArray.getJSONObject(i);
                        String accountId = object.getString("accountId");
                        String name = object.getString("name");
                        Account account = new Account(accountId, name);
                        if (isGroup) {
                            Bundle bundle = new Bundle();
                            bundle.putString("groupId", groupId);
                            list.add(new SelectionMenuDto(account));
                        } else {
                            // 查看个人信息
                            Bundle bundle = new Bundle();
                            bundle.putString("accountId", account.getAccountId());
                            bundle.putBoolean("is.show.msgbtn", true);
                            bundle.putBoolean("is.show.friendrequestbtn", true);
                            list.add(new ActivityMenuDto(name, UserDetailActivity.class, bundle));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("wpchat", "", ex);
        }
    }

    /**
     * Lists the teachers linked to the logged-in student. Only the account id is sent, so the
     * server resolves the student from it.
     */
    public static void getTeacherListByStudentAccountId(boolean isGroup, String groupId, List<BaseMenuDto> list,
            LoginedUser loginedUser) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/baseAddress/getTeacherListByStudentAccountId.htm", paramsMap,
                    loginedUser.getAccountId());
            if (!Validators.isEmpty(ret)) {
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(retObj.getString("success"))) {
                    // An empty teacherArray leaves the list unchanged without any error.
                    JSONArray teacherArray = retObj.getJSONArray("teacherArray");
                    int n = teacherArray.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject object = teacherArray.getJSONObject(i);
                        String accountId = object.getString("accountId");
                        String name = object.getString("name");
                        Account account = new Account(accountId, name);
                        if (isGroup) {
                            Bundle bundle = new Bundle();
                            bundle.putString("groupId", groupId);
                            list.add(new SelectionMenuDto(account));
                        } else {
                            // 查看个人信息
                            Bundle bundle = new Bundle();
                            bundle.putString("accountId", account.getAccountId());
                            bundle.putBoolean("is.show.msgbtn", true);
                            bundle.putBoolean("is.show.friendrequestbtn", true);
                            list.add(new ActivityMenuDto(name, UserDetailActivity.class, bundle));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("wpchat", "", ex);
        }
    }

    /**
     * Lists the students the server links to the logged-in student's account, as person entries.
     */
    public static void getStudentListByStudentAccountId(boolean isGroup, String groupId, List<BaseMenuDto> list,
            LoginedUser loginedUser) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl()
                    + "/baseAddress/getStudentListByStudentAccountId.htm", paramsMap, loginedUser.getAccountId());
            if (!Validators.isEmpty(ret)) {
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(retObj.getString("success"))) {
                    // The reply key is studentArray.
                    JSONArray teacherArray = retObj.getJSONArray("studentArray");
                    int n = teacherArray.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject object = teacherArray.getJSONObject(i);
                        String accountId = object.getString("accountId");
                        String name = object.getString("name");
                        Account account = new Account(accountId, name);
                        if (isGroup) {
                            Bundle bundle = new Bundle();
                            bundle.putString("groupId", groupId);
                            list.add(new SelectionMenuDto(account));
                        } else {
                            // 查看个人信息
                            Bundle bundle = new Bundle();
                            bundle.putString("accountId", account.getAccountId());
                            bundle.putBoolean("is.show.msgbtn", true);
                            bundle.putBoolean("is.show.friendrequestbtn", true);
                            list.add(new ActivityMenuDto(name, UserDetailActivity.class, bundle));
                        }

                    }
                }
            }
        } catch (Exception ex) {
            Log.e("wpchat", "", ex);
        }
    }

    /**
     * Lists the teachers linked to the logged-in parent's account, as person entries.
     */
    public static void getTeacherListByParentAccountId(boolean isGroup, String groupId, List<BaseMenuDto> list,
            LoginedUser loginedUser) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl()
                    + "/baseAddress/getTeacherListByParentAccountId.htm", paramsMap, loginedUser.getAccountId());
            if (!Validators.isEmpty(ret)) {
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(retObj.getString("success"))) {
                    // Items are read from teacherArray, the same key used by
                    // getTeacherListByStudentAccountId.
                    JSONArray teacherArray = retObj.getJSONArray("teacherArray");
                    int n = teacherArray.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject object = teacherArray.getJSONObject(i);
                        String accountId = object.getString("accountId");
                        String name = object.getString("name");
                        Account account = new Account(accountId, name);
                        if (isGroup) {
                            Bundle bundle = new Bundle();
                            bundle.putString("groupId", groupId);
                            list.add(new SelectionMenuDto(account));
                        } else {
                            // 查看个人信息
                            Bundle bundle = new Bundle();
                            bundle.putString("accountId", account.getAccountId());
                            bundle.putBoolean("is.show.msgbtn", true);
                            bundle.putBoolean("is.show.friendrequestbtn", true);
                            list.add(new ActivityMenuDto(name, UserDetailActivity.class, bundle));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("wpchat", "", ex);
        }
    }

    /**
     * Lists the parents the server links to the logged-in parent's account, as person entries.
     */
    public static void getParentListByParentAccountId(boolean isGroup, String groupId, List<BaseMenuDto> list,
            LoginedUser loginedUser) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl()
                    + "/baseAddress/getParentListByParentAccountId.htm", paramsMap, loginedUser.getAccountId());
            if (!Validators.isEmpty(ret)) {
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(retObj.getString("success"))) {
                    // Items are read from parentArray, the same key used by
                    // getParentListByClassId.
                    JSONArray parentList = retObj.getJSONArray("parentArray");
                    int n = parentList.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject object = parentList.getJSONObject(i);
                        String accountId = object.getString("accountId");
                        String name = object.getString("name");
                        Account account = new Account(accountId, name);
                        if (isGroup) {
                            Bundle bundle = new Bundle();
                            bundle.putString("groupId", groupId);
                            list.add(new SelectionMenuDto(account));
                        } else {
                            // 查看个人信息
                            Bundle bundle = new Bundle();
                            bundle.putString("accountId", account.getAccountId());
                            bundle.putBoolean("is.show.msgbtn", true);
                            bundle.putBoolean("is.show.friendrequestbtn", true);
                            list.add(new ActivityMenuDto(name, UserDetailActivity.class, bundle));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // As in every static method here, failures are logged under the wpchat tag and are not
            // reported to the caller.
            Log.e("wpchat", "", ex);
        }
    }

    public void close() {
    }

}
