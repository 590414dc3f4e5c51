/*
 * Fetches the logged-in account's study phase and subject data over HTTP and reshapes it into a
 * two-level map. getPhaseInfo posts the account id, checks the success flag, then groups each
 * returned row first by its section number as a string and then by grade name, collecting each
 * row's id and name into PhaseSubjetObj lists. A failure in the request or in JSON parsing is
 * logged and reported as a failed Result instead of being thrown.
 */
package com.selmelia.wpchat.nbrrt.android.model.https;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.PhaseSubjetObj;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PhaseInfoHttpsModel {

	/**
	 * 获取本地用户阶段学科信息
	 * 
	 * @param loginedUser
	 * @return
	 */
	public static Result<Map<String, Map<String, List<PhaseSubjetObj>>>> getPhaseInfo(LoginedUser loginedUser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		Result<Map<String, Map<String, List<PhaseSubjetObj>>>> result = null;
		String retStr = null;
		try {
			retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/dyapi/queryPhaseInfo.htm", paramsMap,
					loginedUser.getAccountId());
			LogUtils.debug(retStr);

			JSONObject retObj = new JSONObject(retStr);

			// Any success value other than "1" is treated as a failure and the server's message is
			// returned without data.
			boolean isSuccessed = "1".equals(retObj.getString("success"));
			if (!isSuccessed) {
				result = new Result<Map<String, Map<String, List<PhaseSubjetObj>>>>(false, retObj.getString("message"));
			} else {
				JSONArray mapObjs = retObj.getJSONArray("phases");
				Map<String, Map<String, List<PhaseSubjetObj>>> grade2SubjectMap = new HashMap<String, Map<String, List<PhaseSubjetObj>>>();

				// Rows sharing a section and grade append to one list. Example: rows (1, "G1",
				// math) and (1, "G1", art) give {"1": {"G1": [math, art]}}; grades keep first-seen
				// order within a section, while sections sit in a HashMap with no order.
				for (int i = 0, n = mapObjs.length(); i < n; i++) {
					JSONObject phaseObj = mapObjs.getJSONObject(i);
					int section = phaseObj.getInt("section");
					String gradeName = phaseObj.getString("grade_name");

					Map<String, List<PhaseSubjetObj>> map = new LinkedHashMap<String, List<PhaseSubjetObj>>();
					List<PhaseSubjetObj> list = new ArrayList<PhaseSubjetObj>();
					PhaseSubjetObj subj = new PhaseSubjetObj();
					// A fresh map and list are made for every row and replaced by the existing
					// ones when that section or grade was already seen.
					if (grade2SubjectMap.get(section + "") != null) {
						map = grade2SubjectMap.get(section + "");
						if (map != null && map.get(gradeName) != null) {
							list = map.get(gradeName);
						}
					}
					subj.setId(phaseObj.getString("id"));
					subj.setSubName(phaseObj.getString("name"));

					list.add(subj);
					map.put(gradeName, list);
					grade2SubjectMap.put(section + "", map);
				}

				// On success the server message is kept alongside the grouped data.
				result = new Result<Map<String, Map<String, List<PhaseSubjetObj>>>>(true, retObj.getString("message"), grade2SubjectMap);
			}
		} catch (Exception e) {
			LogUtils.error(e);
			result = new Result<Map<String, Map<String, List<PhaseSubjetObj>>>>(false, "请求异常");
		}

		return result;
	}

}
