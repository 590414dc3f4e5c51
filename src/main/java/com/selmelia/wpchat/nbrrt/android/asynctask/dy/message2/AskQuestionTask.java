/*
 * Submits a student's question, with optional pictures, over the socket and builds a local
 * Question from the reply. onHttpRequest reads nine positional parameters, loads each picture file
 * into memory and sends a FromStudentAskMessage through sendBigMessage2WaitResponse. On
 * TYPE_SUCCESS the reply's JSON supplies the server-assigned id, the picture URL and the creation
 * and expiry times, and the rest of the Question comes from the inputs. Each other reply, as well
 * as errors caught in the try block, maps to a false Result with a message.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.io.FileUtils;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Question;
import com.selmelia.wpchat.nbrrt.android.socket.MsgSendUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentAskMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentAskRespMessage;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class AskQuestionTask extends MAbstractTask<Question> {

    public AskQuestionTask(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Result<Question> onHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];
        String toAccountId = (String) params[1];
        String typeId = (String) params[2];
        String text = (String) params[3];
        // params[4] is read separately below because it may be null. The casts assume params[5] is
        // a Long and params[7] an Integer, and a mismatch throws before the try block.
        Long inputAmount = (Long) params[5];
        String accountCode = (String) params[6];
        Integer type = (Integer) params[7];
        String toAgencyId = (String) params[8];

        int picNum = 0;
        List<Integer> picSizeList = null;
        List<byte[]> picList = null;
        // With no file list, picNum stays 0 and both lists stay null, and the message is sent with
        // those values.
        if (params[4] != null) {
            List<String> fileNameList = (List<String>) params[4];
            picSizeList = new ArrayList<Integer>();
            picList = new ArrayList<byte[]>();
            for (String fileName : fileNameList) {
                // A file that cannot be read is logged and skipped, so picNum, picSizeList and
                // picList count only the files that loaded and stay in step. For three names with
                // one unreadable, picNum is 2 and each list has two entries.
                try {
                    byte[] bytes = FileUtils.readFileToByteArray(new File(fileName));
                    picSizeList.add(bytes.length);
                    picList.add(bytes);
                    picNum++;
                } catch (Exception e) {
                    LogUtils.error(e);
                }
            }
        }

        try {
            // The question id and picture URL come from the server, so the Question is only built
            // once this reply arrives.
            AbstractMessage message = MsgSendUtils.sendBigMessage2WaitResponse(UUIDUtils.createId(), new FromStudentAskMessage(typeId,
                text, inputAmount, accountCode, picNum, picSizeList, picList, type, toAccountId, toAgencyId));

            if (message != null) {
                if (message instanceof FromStudentAskRespMessage) {
                    FromStudentAskRespMessage retMessage = (FromStudentAskRespMessage) message;
                    if (FromStudentAskRespMessage.TYPE_SUCCESS == retMessage.getType()) {
                        // Malformed reply JSON or a missing key throws here and ends in the
                        // generic exception Result, even though the server reported success.
                        JSONObject retObj = new JSONObject(retMessage.getMessage());
                        Question question = new Question();
                        question.setId(retObj.getString("id"));
                        question.setAccountId(loginedUser.getAccountId());
                        // The asker is the logged-in user, so both account fields take the same
                        // id.
                        question.setFromAccountId(loginedUser.getAccountId());
                        question.setText(text);
                        question.setPicCount(picNum);
                        question.setPicUrl(retObj.getString("pic_url"));
                        // A newly asked question starts with state 0.
                        question.setState(0);
                        question.setTypeId(typeId);
                        question.setCreationTime(DateUtils.string2DateTime(retObj.getString("creation_time")));
                        question.setExpiredTime(DateUtils.string2DateTime(retObj.getString("expired_time")));
                        question.setAmount(inputAmount);
                        question.setType(type);
                        question.setAccountCode(accountCode);
                        // defaultIfEmpty turns a null or empty target into "", so the Question
                        // never holds null for either target id.
                        question.setToAccountId(StringUtils.defaultIfEmpty(toAccountId, ""));
                        question.setToAgencyId(StringUtils.defaultIfEmpty(toAgencyId, ""));

                        return new Result<Question>(true, null, question);
                    } else if (retMessage.getType() == FromStudentAskRespMessage.TYPE_RETURN_JSON_EXCEPTION) {
                        return new Result<Question>(false, "提交问题出现问题，请稍后再试");
                    } else {
                        // Any other failure type passes the server's message through unchanged.
                        return new Result<Question>(false, retMessage.getMessage());
                    }
                } else {
                    return new Result<Question>(false, "返回消息错误");
                }
            } else {
                return new Result<Question>(false, "请求错误");
            }
        } catch (TimeoutException e) {
            LogUtils.error(e);
            return new Result<Question>(false, "请求超时");
        } catch (Exception e) {
            LogUtils.error(e);
            return new Result<Question>(false, "请求异常");
        }
    }
}
