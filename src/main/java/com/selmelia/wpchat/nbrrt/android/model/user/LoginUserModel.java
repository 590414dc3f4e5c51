/*
 * Gives the login screen access to remembered login users stored locally, reading and writing them
 * through a new LoginUserDaoAdapter on each call. One shared instance comes from
 * instance(context), which overwrites the stored context each time. The queries select users by
 * region id.
 */
package com.selmelia.wpchat.nbrrt.android.model.user;

import android.content.Context;

import com.selmelia.wpchat.nbrrt.android.db.LoginUserDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.LoginUser;

import java.util.List;

public class LoginUserModel {

    private LoginUserModel() {
    }

    private static final LoginUserModel loginUserModel = new LoginUserModel();

    public static LoginUserModel instance(Context context) {
        loginUserModel.context = context;
        return loginUserModel;
    }

    private Context context;

    /**
     * Description:传入regionId， <br>
     * 返回LoginUser集合（主要用于登陆界面的账号下拉列表显示）
     *
     * @param regionId
     * @return
     */
    public List<LoginUser> getLoginUsers(String regionId) {
        LoginUserDaoAdapter loginUserDaoAdapter = new LoginUserDaoAdapter();
        return loginUserDaoAdapter.getLoginUsers(regionId);
    }

    /**
     * 返回最后登录过的用户
     *
     * @param regionId
     * @return
     */
    public LoginUser getLastLoginUser(String regionId) {
        List<LoginUser> userList = getLoginUsers(regionId);
        // Takes the first entry of the region's list, so the result depends on the order the DAO
        // returns. With no stored users it returns a blank LoginUser instead of null, so callers
        // must test its fields rather than nullness.
        return (!userList.isEmpty()) ? userList.get(0) : new LoginUser();
    }

    /**
     * Description:传入regionId、username， <br>
     * 返回单个LoginUser（主要用于登陆界面的账号文本框失去焦点后，头像显示等效果）
     *
     * @param regionId Description:传入要操作的账号regionId以及username
     * @param username
     * @return
     */
    public LoginUser getLoginUserByRegionIdAndUsername(String regionId, String username) {
        LoginUserDaoAdapter loginUserDaoAdapter = new LoginUserDaoAdapter();
        return loginUserDaoAdapter.getLoginUser(regionId, username);
    }

    /**
     * 添加一个LoginUser
     *
     * @param loginUser
     */
    public void addLoginUser(LoginUser loginUser) {
        LoginUserDaoAdapter loginUserDaoAdapter = new LoginUserDaoAdapter();
        // Adding and modifying are separate calls here, so the caller has to choose between an
        // insert and an update.
        loginUserDaoAdapter.addLoginUser(loginUser);
    }

    /**
     * 更新某个LoginUser
     *
     * @param loginUser
     */
    public void modifyLoginUser(LoginUser loginUser) {
        LoginUserDaoAdapter loginUserDaoAdapter = new LoginUserDaoAdapter();
        loginUserDaoAdapter.modifyLoginUser(loginUser);
    }

}
