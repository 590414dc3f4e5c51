/*
 * Keeps the local account cache in step with the server. It reads and writes Account rows through
 * a new AccountDaoAdapter on each call and fills in missing accounts by fetching them over HTTP,
 * either inline or through GetAccountsByAccountIdsTask. One shared instance is handed out by
 * instance(context), which stores the given context in that instance, so all callers share
 * whichever context was set last. The fetch path runs addNotExistUser (drop ids already stored),
 * then addOrModifyAccount (query the server), then addOrModifyAccountUsers (write rows);
 * addNotExistUser4Callback2 filters the same way and then runs a caller callback. Balance and
 * credit updates go straight to the DAO after a null or empty check.
 */
package com.selmelia.wpchat.nbrrt.android.model.user;

import android.content.Context;
import android.util.Log;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.asynctask.user.GetAccountsByAccountIdsTask;
import com.selmelia.wpchat.nbrrt.android.db.AccountDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.interfaces.Callback2;
import com.selmelia.wpchat.nbrrt.android.model.https.UserInfoHttpsModel;
import com.selmelia.wpchat.nbrrt.android.util.ArrayUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description:账号用户模块主类
 */
public class AccountModel {
    /**
     * Description:单例模式定义
     */
    private AccountModel() {
    }

    private static final AccountModel accountModel = new AccountModel();

    /**
     * Each call overwrites the shared context, and the async callbacks below read that field only
     * when they run. They therefore use the context from the most recent instance call, not the
     * one current when the task started.
     */
    public static AccountModel instance(Context context) {
        accountModel.context = context;
        return accountModel;
    }

    private Context context;

    /**
     * 传入多个账号对象，插入或更新
     *
     * @param accounts
     */
    public void addOrModifyAccountUsers(Account... accounts) {
        // When Validators.isEmpty reports the array empty, no DAO is created and nothing is
        // written.
        if (!Validators.isEmpty(accounts)) {
            AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter();
            accountUserDaoAdapter.addOrModifyAccountUsers(accounts);
        }
    }

    /**
     * 传入多个账号id，返回一个以账号ID为键，账号为值的Map
     *
     * @param accountIds
     * @return
     */
    public Map<String, Account> getAccountUserMap(String... accountIds) {
        if (Validators.isEmpty(accountIds)) {
            // The map from Collections.emptyMap is immutable, so callers must not add entries to
            // the returned map.
            return Collections.emptyMap();
        } else {
            AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter();
            return accountUserDaoAdapter.getAccountUserMap(accountIds);
        }
    }

    /**
     * 返回单个账号
     *
     * @param accountId
     * @return
     */
    public Account getAccountByAccountId(String accountId) {
        if (Validators.isEmpty(accountId)) {
            return null;
        }
        Map<String, Account> accountId2AccountMap = getAccountUserMap(accountId);
        // Returns null both for an empty id and when the cache holds no row for that id.
        return accountId2AccountMap.get(accountId);
    }

    /**
     * 返回单个账号，非空对象
     *
     * @param accountId
     * @return
     */
    public Account getAccountByAccountIdNotNull(String accountId) {
        Account account = getAccountByAccountId(accountId);
        // A missing account yields a new blank Account, so callers can read fields without a null
        // check but cannot tell a miss from a stored row by nullness.
        return account == null ? new Account() : account;
    }

    /**
     * 添加不存在的用户
     *
     * @param accountIds
     */
    public void addNotExistUser4Callback2(final LoginedUser loginedUser,
                                          final Callback2 callback2, final String... accountIds) {
        if (!Validators.isEmpty(accountIds)) {
            // The set drops duplicate ids, so passing "a", "a", "b" checks and logs only a and b.
            Set<String> accountIdSet = new HashSet<String>();
            for (String accountId : accountIds) {
                accountIdSet.add(accountId);
            }
            LogUtils.debug("批量传入要添加或更新的账号：" + accountIdSet);
            AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter();
            try {
                Set<String> existsSet = accountUserDaoAdapter.getExistAccountIds(accountIdSet
                        .toArray(new String[accountIdSet.size()]));
                // After ids already stored are removed, the set holds only accounts missing from
                // the cache; if it is empty, the callback runs at once with no request.
                accountIdSet.removeAll(existsSet);

                if (!accountIdSet.isEmpty()) {
                    LogUtils.debug("过滤已存在后要新加的账号：" + accountIdSet);
                    GetAccountsByAccountIdsTask task = new GetAccountsByAccountIdsTask(context,
                            false);
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<Account>>() {

                        @Override
                        public void successCallback(Result<ArrayList<Account>> result) {
                            List<Account> accountList = result.getValue();
                            AccountModel.instance(context).addOrModifyAccountUsers(
                                    accountList.toArray(new Account[accountList.size()]));
                            if (callback2 != null) {
                                // The callback runs only after the fetched accounts are written,
                                // so code inside it can read them from the cache.
                                callback2.callback();
                            }

                        }
                    });

                    // The task gets the original accountIds array, not the filtered set, so once
                    // at least one id is missing the request covers every id passed in.
                    task.execute(loginedUser, accountIds);

                } else {
                    if (callback2 != null) {
                        callback2.callback();
                    }
                }

            } catch (Exception e) {
                // An exception from the existence check is logged and swallowed, and in that case
                // callback2 is not called.
                LogUtils.error(e);
            }

        }
    }

    /**
     * 添加不存在的用户
     *
     * @param accountIds
     */
    public void addNotExistUser(final LoginedUser loginedUser, boolean isSync, final String... accountIds) {
        if (!Validators.isEmpty(accountIds)) {
            Set<String> accountIdSet = new HashSet<String>();
            for (String accountId : accountIds) {
                accountIdSet.add(accountId);
            }
            Log.d("wpchat", "批量传入要添加或更新的账号：" + accountIdSet);
            AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter();
            try {
                Set<String> existsSet = accountUserDaoAdapter.getExistAccountIds(accountIdSet
                        .toArray(new String[accountIdSet.size()]));
                accountIdSet.removeAll(existsSet);

                if (!accountIdSet.isEmpty()) {
                    LogUtils.debug("过滤已存在后要新加的账号：" + accountIdSet);
                    // Both branches pass the filtered ids; isSync only decides whether the fetch
                    // runs on the calling thread or in the task.
                    if (isSync) {
                        addOrModifyAccount(loginedUser, true, ArrayUtils.toArray(accountIdSet));
                    } else {
                        addOrModifyAccount(loginedUser, false, ArrayUtils.toArray(accountIdSet));
                    }
                }

            } catch (Exception e) {
                LogUtils.error(e);
            }

        }
    }

    /**
     * 添加或修改用户信息
     *
     * @param loginedUser
     * @param isSync
     * @param accountIds
     */
    public void addOrModifyAccount(final LoginedUser loginedUser, boolean isSync, final String... accountIds) {
        if (!Validators.isEmpty(accountIds)) {
            if (isSync) {
                // The sync path makes the HTTP request on the calling thread and waits for it; a
                // failed Result leaves the cache unchanged.
                Result<ArrayList<Account>> result = UserInfoHttpsModel
                        .queryAccountsByAccountIds(loginedUser, accountIds);
                if (result.isSuccess()) {
                    List<Account> accountList = result.getValue();
                    AccountModel.instance(context).addOrModifyAccountUsers(
                            accountList.toArray(new Account[accountList.size()]));
                }
            } else {
                GetAccountsByAccountIdsTask task = new GetAccountsByAccountIdsTask(context, false);
                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<Account>>() {

                    @Override
                    public void successCallback(Result<ArrayList<Account>> result) {
                        List<Account> accountList = result.getValue();
                        AccountModel.instance(context).addOrModifyAccountUsers(
                                accountList.toArray(new Account[accountList.size()]));

                    }
                });

                task.execute(loginedUser, accountIds);
            }

        }
    }

    /**
     * 更新信任积分
     *
     * @param account
     */
    public void updateCreditByAccountId(Account account) {
        if (account != null) {
            AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter();
            accountUserDaoAdapter.updateCreditByAccountId(account);
        }
    }

    /**
     * 更新余额
     *
     * @param account
     */
    public void updateBalanceByAccountId(Account account) {
        if (account != null) {
            AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter();
            accountUserDaoAdapter.updateBalanceByAccountId(account);
        }
    }

    /**
     * 更新余额
     *
     * @param accountId
     * @param balance
     */
    public void updateBalanceByAccountId(String accountId, long balance) {
        if (!Validators.isEmpty(accountId)) {
            AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter();
            accountUserDaoAdapter.updateBalanceByAccountId(accountId, balance);
        }
    }

    /**
     * 增加余额
     *
     * @param accountId
     * @param balance
     */
    public void addBalanceByAccountId(String accountId, long balance) {
        // Like the other balance methods, an empty id makes this a no-op, and the arithmetic on
        // the stored balance is left to the DAO.
        if (!Validators.isEmpty(accountId)) {
            AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter();
            accountUserDaoAdapter.addBalanceByAccountId(accountId, balance);
        }
    }

    /**
     * 扣减余额
     *
     * @param accountId
     * @param balance
     */
    public void minusBalanceByAccountId(String accountId, long balance) {
        if (!Validators.isEmpty(accountId)) {
            AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter();
            accountUserDaoAdapter.minusBalanceByAccountId(accountId, balance);
        }
    }

}
