/*
 * Keeps one shared instance that fronts AgencyDao for agency records. The add and lookup methods
 * return early, or return an empty result, when given no agencies or ids, and otherwise pass
 * straight to the DAO. addNotExistAgency4Callback2 drops ids already stored locally and fetches
 * only the rest through GetAgencyByAgencyIdTask. It then stores what comes back and runs the
 * caller's Callback2. That task uses whichever context the most recent instance call supplied.
 */
package com.selmelia.wpchat.nbrrt.android.model.dy;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.GetAgencyByAgencyIdTask;
import com.selmelia.wpchat.nbrrt.android.db.dy.AgencyDao;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Agency;
import com.selmelia.wpchat.nbrrt.android.interfaces.Callback2;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 机构
 * 
 * 
 */
public class AgencyModel {

    /**
     * Created eagerly when the class loads, so every instance call returns this same object, and
     * all callers share its DAO and context.
     */
    private static final AgencyModel agencyModel = new AgencyModel();
    private Context context;

    private AgencyDao agencyDao = new AgencyDao();

    private AgencyModel() {
    }

    public static AgencyModel instance(Context context) {
        // Each call replaces the stored context, so tasks started afterwards use the latest
        // caller's context, and the object keeps a reference to it.
        agencyModel.context = context;
        return agencyModel;
    }

    /**
     * 添加或修改机构
     * 
     * @param agencys
     */
    public void addOrModifyAgency(Agency... agencys) {
        // Empty input is a no-op, so the DAO is never asked to write nothing.
        if (Validators.isEmpty(agencys)) {
            return;
        }
        agencyDao.addOrModifyAgency(agencys);
    }

    /**
     * 添加不存在机构
     * 
     * @param agencys
     */

    public void addIfNotExistsAgency(Agency... agencys) {
        if (Validators.isEmpty(agencys)) {
            return;
        }
        agencyDao.addIfNotExistsAgency(agencys);
    }

    /**
     * 根据机构id查找已有agency, 以便获取Id2AgencyMap
     * 
     * @param ids
     * @return
     */
    public Map<String, Agency> getId2AgencyMapById(String... ids) {
        // Returns a new empty map rather than null, so callers can use the result without a null
        // check.
        if (Validators.isEmpty(ids)) {
            return new HashMap<String, Agency>();
        }
        return agencyDao.findId2AgencyMapById(ids);
    }

    /**
     * 根据机构id查找已有agencyId
     * 
     * @param agencyIds
     * @return
     */
    public List<String> getExistAgencyIds(String... agencyIds) {
        if (Validators.isEmpty(agencyIds)) {
            return new ArrayList<String>();
        }
        return agencyDao.findExistAgencyIds(agencyIds);
    }

    /**
     * 根据指定的agencyId获取Agency
     * 
     * @param agenctyId
     * @return
     */
    public Agency getAgencyById(String agenctyId) {
        // An empty id yields null without touching the database.
        if (Validators.isEmpty(agenctyId)) {
            return null;
        }
        return agencyDao.findAgencyById(agenctyId);
    }

    /**
     * 过滤已存在的机构ID，并向后台获取不存在的机构
     * 
     * @param agencyIds
     */
    public void addNotExistAgency4Callback2(LoginedUser loginedUser, final Callback2 callback2,
            String... agencyIds) {
        if (Validators.isEmpty(agencyIds)) {
            return;
        }
        // Collecting into a set drops duplicates, so ids a, a, b become {a, b}, and each id is
        // requested at most once.
        Set<String> agencyIdSet = new HashSet<String>();
        for (String agencyId : agencyIds) {
            agencyIdSet.add(agencyId);
        }
        LogUtils.debug("批量传入要添加或更新的机构ID：" + agencyIdSet);
        try {
            // The DAO is queried with the original array, duplicates included, and only the set is
            // filtered. If a and b are passed and a is stored, the set becomes {b}, and only b is
            // fetched.
            List<String> existsAgencyIdList = agencyDao.findExistAgencyIds(agencyIds);// 已存在的机构ID
            agencyIdSet.removeAll(existsAgencyIdList);
            if (!agencyIdSet.isEmpty()) {
                LogUtils.debug("过滤已存在后要新加的机构ID：" + agencyIdSet);
                final GetAgencyByAgencyIdTask getAgencyByAgencyIdTask = new GetAgencyByAgencyIdTask(
                        context, false);
                getAgencyByAgencyIdTask
                        .setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Agency>>() {

                            @Override
                            public void successCallback(Result<List<Agency>> result) {
                                List<Agency> agencyList = result.getValue();
                                agencyDao.addIfNotExistsAgency(agencyList
                                        .toArray(new Agency[agencyList.size()]));

                                // Runs only after the fetched agencies are written, so the caller
                                // finds them in the local store.
                                if (callback2 != null) {
                                    callback2.callback();
                                }
                            }

                        });
                getAgencyByAgencyIdTask
                        .setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Agency>>() {

                            @Override
                            public void failCallback(Result<List<Agency>> result) {
                            }
                        });

                getAgencyByAgencyIdTask.execute(loginedUser,
                        agencyIdSet.toArray(new String[agencyIdSet.size()]));

            } else {
                // When every id is already stored, no request is made and the callback runs at
                // once on the calling thread.
                if (callback2 != null) {
                    callback2.callback();
                }
            }
        } catch (Exception e) {
            // Errors from the local lookup or from starting the task are only logged, and
            // callback2 is not run in that case.
            LogUtils.error(e);
        }
    }
}
