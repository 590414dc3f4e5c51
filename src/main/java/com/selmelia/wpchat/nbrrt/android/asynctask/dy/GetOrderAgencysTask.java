/*
 * Fetches the agencies the logged-in user has ordered from the web server and turns them into
 * Agency objects for the caller. onHttpRequest takes a LoginedUser as its first parameter and
 * posts its account id to the getOrderAgencys endpoint. When the success flag is "1", it walks the
 * message.orderAgencys array and builds one Agency, with its nested FeeService, for each element.
 * The whole list is written through AgencyModel before the Result is returned, so local storage
 * matches what the caller receives. The failure paths inside the try return a false Result with a
 * message.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.dy;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Agency;
import com.selmelia.wpchat.nbrrt.android.entity.dy.FeeService;
import com.selmelia.wpchat.nbrrt.android.model.dy.AgencyModel;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.JsonUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetOrderAgencysTask extends MAbstractTask<List<Agency>> {

    public GetOrderAgencysTask(Context context) {
        super(context);
    }

    @Override
    protected Result<List<Agency>> onHttpRequest(Object... params) {

        // params[0] must be a LoginedUser; a missing or wrong-typed argument throws here, outside
        // the try block, so it is not turned into a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());

        try {
            // The account id goes both into the form fields and into the third argument of
            // requestURLPost. The URL is the user's configured web server base with the endpoint
            // path appended.
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/getOrderAgencys.htm",
                paramsMap, loginedUser.getAccountId());
            if (!Validators.isEmpty(retStr)) {
                JSONObject retObj = new JSONObject(retStr);
                // success is compared as a string, so only the exact text "1" counts; a missing
                // success key throws and lands in the catch below.
                if ("1".equals(retObj.getString("success"))) {
                    List<Agency> orderAgencyList = new ArrayList<Agency>();
                    // On success the message key holds an object that contains the array, whereas
                    // on failure the same key is read as a plain string for the error text.
                    JSONObject msgObj = retObj.getJSONObject("message");
                    JSONArray objArr = msgObj.getJSONArray("orderAgencys");
                    for (int i = 0; i < objArr.length(); i++) {
                        JSONObject obj = objArr.getJSONObject(i);
                        Agency qaAgency = new Agency();
                        qaAgency.setId(JsonUtils.getString(obj, "id"));
                        qaAgency.setName(JsonUtils.getString(obj, "name"));
                        qaAgency.setPublicCode(JsonUtils.getString(obj, "pubilcCode"));
                        qaAgency.setOpenTime(JsonUtils.getString(obj, "openTime"));
                        qaAgency.setPhone(JsonUtils.getString(obj, "phone"));
                        qaAgency.setPictureUrl(JsonUtils.getString(obj, "picUrl"));
                        qaAgency.setDescription(JsonUtils.getString(obj, "description"));
                        qaAgency.setLevelStar(JsonUtils.getInt(obj, "levelStar"));
                        qaAgency.setState(JsonUtils.getInt(obj, "state"));
                        qaAgency.setScale(JsonUtils.getString(obj, "scale"));
                        qaAgency.setCreationTime(JsonUtils.getString(obj, "creationTime"));
                        qaAgency.setModifyTime(JsonUtils.getString(obj, "modifyTime"));
                        qaAgency.setRemark(JsonUtils.getString(obj, "remark"));
                        qaAgency.setTeacherNum(JsonUtils.getInt(obj, "teacherNum"));
                        qaAgency.setAnswerNum(JsonUtils.getInt(obj, "answerNum"));

                        // getJSONObject throws if an element has no feeService object, which
                        // aborts the whole list and returns the exception Result rather than
                        // skipping that one agency.
                        JSONObject objService = obj.getJSONObject("feeService");
                        FeeService feeService = new FeeService();
                        feeService.setId(JsonUtils.getString(objService, "id"));
                        feeService.setName(JsonUtils.getString(objService, "name"));
                        feeService.setPrice(JsonUtils.getInt(objService, "price"));
                        feeService.setDescription(JsonUtils.getString(objService, "description"));
                        feeService.setCreationTime(JsonUtils.getString(objService, "creationTime"));
                        feeService.setQaNumber(JsonUtils.getInt(objService, "qaNumber"));
                        feeService.setRestQaNum(JsonUtils.getInt(objService, "restQaNum"));

                        qaAgency.setOrderFeeService(feeService);

                        orderAgencyList.add(qaAgency);
                    }
                    // This runs before the return, so the stored set matches what the caller gets;
                    // an empty response array still reaches this call as a zero-length array.
                    AgencyModel.instance(context).addOrModifyAgency(orderAgencyList.toArray(new Agency[orderAgencyList.size()]));
                    return new Result<List<Agency>>(true, null, orderAgencyList);
                } else {
                    // The server's own message text is passed through unchanged as the failure
                    // reason.
                    return new Result<List<Agency>>(false, retObj.getString("message"));
                }
            } else {
                // An empty response body is reported as a request error without any attempt to
                // parse it.
                return new Result<List<Agency>>(false, "请求错误");
            }
        } catch (Exception e) {
            // Any exception, including JSON parsing and network errors, is logged and collapsed
            // into one generic failure Result.
            LogUtils.error(e);
            return new Result<List<Agency>>(false, "请求异常");
        }
    }
}
