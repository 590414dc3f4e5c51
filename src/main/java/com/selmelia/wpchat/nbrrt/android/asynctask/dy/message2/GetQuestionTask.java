/*
 * Downloads new questions for a teacher account over the message socket and keeps a local question
 * table in step. onHttpRequest first chooses between a full reload and an incremental fetch, then
 * sends the request with the ids already held locally. On a type-3 reply it saves the new
 * questions and updates the states of older ones through QuestionTempDao; a type-1 reply succeeds
 * with no list. A per-account preference flag forces the next fetch to be a full reload, and it is
 * cleared only while handling a type-3 reply.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionTempDao;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Question;
import com.selmelia.wpchat.nbrrt.android.socket.MsgSendUtils;
import com.selmelia.wpchat.nbrrt.android.util.JsonUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.FromTeacherGetQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromTeacherGetQuestionRespMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetQuestionTask extends MAbstractTask<List<Question>>{

    /**
     * One DAO per task, built without a Context, serves every read and write below.
     */
    private final QuestionTempDao questionTempDao = new QuestionTempDao();

    public GetQuestionTask(Context context){
        super(context);
    }

    @Override
    protected Result<List<Question>> onHttpRequest(Object... params){
        LoginedUser loginedUser = (LoginedUser)params[0];
        String typeId = (String)params[1];//问题类型id
        // This is the caller's request type, which is overridden to 1 below whenever a full reload
        // is needed.
        int getType = (Integer)params[2];//获取问题列表请求类型，1-重新获取全部
        Date getTime = (Date)params[3];//重新获取时的时间
        String accountCode = (String)params[4];

        // The key is the fixed prefix joined with the account id, so each account keeps its own
        // flag; an absent value reads as false.
        boolean isFirstLoadNewQuestion = (Boolean)PreferenceModel.instance(context).getSystemProperties(
                "is.first.load.new.question" + loginedUser.getAccountId(), false, Types.BOOLEAN);

        // 判断是否重新获取
        List<Question> tempList = questionTempDao.getQuestionListByAccountId(loginedUser.getAccountId());
        // An empty local table also forces a full reload, whatever the stored flag says.
        if(Validators.isEmpty(tempList)){
            isFirstLoadNewQuestion = true;
        }
        if(isFirstLoadNewQuestion){
            // A full reload always sends type 1 and a null time, ignoring what the caller passed.
            getType = 1;
            getTime = null;
        }

        String questionIdsStr = null;
        // Only an incremental fetch sends the stored ids, joined by commas. For example, ids a, b,
        // c build "a,b,c," and the last character is then cut, giving "a,b,c". A full reload sends
        // null.
        if(!isFirstLoadNewQuestion){
            List<Question> tempQuestionList = questionTempDao.getQuestionListByAccountId(loginedUser.getAccountId());
            if(!Validators.isEmpty(tempQuestionList)){
                StringBuilder sb = new StringBuilder();
                for(Question question : tempQuestionList){
                    sb.append(question.getId()).append(",");
                }
                questionIdsStr = sb.toString();
                if(!Validators.isEmpty(questionIdsStr)){
                    questionIdsStr = questionIdsStr.substring(0, questionIdsStr.length() - 1);
                }
            }
        }

        Result<List<Question>> result;
        String messageId = UUIDUtils.createId();
        try{
            AbstractMessage message = MsgSendUtils.sendMessage2WaitResponse(messageId, new FromTeacherGetQuestionMessage(typeId, getType, getTime,
                    questionIdsStr, accountCode, loginedUser.getAccountId()));
            if(message != null){
                if(message instanceof FromTeacherGetQuestionRespMessage){
                    FromTeacherGetQuestionRespMessage retMessage = (FromTeacherGetQuestionRespMessage)message;
                    // Code 1 succeeds with no list. Code 3 carries a JSON body with new questions
                    // and state updates. Any other code fails with the reply's own message text.
                    switch(retMessage.getType()){
                        case 1:
                            result = new Result<List<Question>>(true, null, null);
                            break;
                        case 3:
                            List<Question> newQuestionList = new ArrayList<Question>();
                            JSONObject retObj = new JSONObject(retMessage.getMessage());

                            JSONArray newQuestionArray = retObj.getJSONArray("newQuestionArray");
                            for(int i = 0, n = newQuestionArray.length(); i < n; i++){
                                JSONObject obj = newQuestionArray.getJSONObject(i);
                                // Questions sent by the logged-in account itself are skipped, so
                                // they are neither returned nor stored.
                                if(obj.getString("fromAccountId").equals(loginedUser.getAccountId())){
                                    continue;
                                }

                                Question question = new Question();
                                question.setId(obj.getString("id"));
                                // accountId is the local owner, the same key the DAO reads by,
                                // while fromAccountId is the sender.
                                question.setAccountId(loginedUser.getAccountId());
                                question.setFromAccountId(obj.getString("fromAccountId"));
                                // getString and getInt throw on a missing key, so one incomplete
                                // entry aborts the whole reply into the generic failure before
                                // anything is saved. content and amount are read through JsonUtils
                                // helpers instead.
                                question.setCreationTime(DateUtils.string2DateTime(obj.getString("creationTime")));
                                question.setExpiredTime(DateUtils.string2DateTime(obj.getString("expiredTime")));
                                question.setPicCount(obj.getInt("picCount"));
                                question.setPicUrl(obj.getString("picUrl"));
                                question.setState(obj.getInt("state"));
                                question.setText(JsonUtils.getString(obj, "content"));
                                question.setTypeId(obj.getString("typeId"));
                                question.setFromAccountName(obj.getString("fromAccountName"));
                                question.setAmount(JsonUtils.getInt(obj, "amount"));
                                question.setAccountCode(accountCode);
                                question.setType(obj.getInt("type"));

                                newQuestionList.add(question);
                            }
                            // On a full reload, this account's old rows are deleted and the flag
                            // is saved as false before the insert, so later calls become
                            // incremental. If parsing failed above, none of this runs and the flag
                            // stays set.
                            if(isFirstLoadNewQuestion){
                                questionTempDao.removeQuestionByAccountId(loginedUser.getAccountId());// 删除所有旧的数据

                                PreferenceModel.instance(context).saveSystemProperties("is.first.load.new.question" + loginedUser.getAccountId(),
                                        false, Types.BOOLEAN);
                            }
                            // This runs on every type-3 reply, even when every entry was skipped
                            // and the list is empty.
                            questionTempDao.addQuestionBatchIfExistsThenDel(newQuestionList);// 保存新问题到数据库

                            // 更新旧的问题的状态
                            List<Question> oldQuestionList = new ArrayList<Question>();
                            // Each entry carries only an id and a state. The partial Question
                            // objects are passed with the owner's account id to update stored
                            // rows.
                            JSONArray id2StateArray = retObj.getJSONArray("id2StateArray");
                            for(int i = 0, n = id2StateArray.length(); i < n; i++){
                                JSONObject obj = id2StateArray.getJSONObject(i);
                                Question question = new Question();
                                question.setId(obj.getString("id"));
                                question.setState(obj.getInt("state"));

                                oldQuestionList.add(question);
                            }
                            questionTempDao.modifyStateByIds(oldQuestionList, loginedUser.getAccountId());

                            // The returned list holds only the new questions, not the ones whose
                            // state was updated.
                            result = new Result<List<Question>>(true, null, newQuestionList);
                            break;
                        default:
                            result = new Result<List<Question>>(false, retMessage.getMessage());
                            break;
                    }
                }else{
                    result = new Result<List<Question>>(false, "返回消息错误");
                }
            }else{
                result = new Result<List<Question>>(false, "请求错误");
            }
        }catch(TimeoutException e){
            LogUtils.error(e);
            result = new Result<List<Question>>(false, "请求超时");
        }catch(Exception e){
            LogUtils.error(e);
            result = new Result<List<Question>>(false, "请求异常");
        }
        return result;
    }
}
