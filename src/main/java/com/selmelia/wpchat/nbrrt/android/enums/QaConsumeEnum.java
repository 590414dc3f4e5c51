/*
 * Lists the balance-change types of the Q&A flow, each with an int code: user-side codes 1 to 13
 * and system-account codes 53 to 65. valueOf(int) turns a stored code back into a constant and
 * contains tests whether a code exists. getConsumerDetail and getDescription build the display
 * text for one ConsumerDetail entry. getConsumerDetail gives a signed amount only to user-side
 * constants; system constants get a description but an empty amount string.
 */
package com.selmelia.wpchat.nbrrt.android.enums;

import com.selmelia.wpchat.nbrrt.android.entity.ConsumerDetail;

/**
 * 问答活动过程中，账户余额及其明细的变动类型
 * 
 */
public enum QaConsumeEnum {
    /**
     * Codes 1 to 13 are the user's own ledger entries, and getConsumerDetail shows 11 of them with
     * a plus sign and two of them, withdrawal and asking, with a minus sign.
     */
    TYPE_USER_RECHARGE_IN(1), // 用户充值，过程入账
    TYPE_USER_DRAW_OUT(2), // 用户提现，过程出账
    TYPE_USER_ASK_QUESTION_OUT(3), // 用户提问，过程出账
    TYPE_USER_CANCEL_QUESTION_IN(4), // 提问者取消问题，过程入账
    TYPE_USER_ANSWER_QUESTION_IN(5), // 回答者回答问题过程入账
    TYPE_USER_DRAW_OUT_AUDIT_NOT_PASS(6), // 提现失败返回，过程入账
    TYPE_USER_REGISTER_REWARD_ADD(7), // 用户注册，过程入账
    TYPE_USER_COMPLAINT_SUCCESS(8), // 提问者申诉成功，过程入账
    TYPE_USER_COMPLAINT_FAILURE(9), // 提问者申诉失败，过程入账
    TYPE_USER_COMPLAINT_SUCCESS_ANSWER(10), // 回答者申诉成功，过程入账
    TYPE_USER_COMPLAINT_FAILURE_ANSWER(11), // 回答者申诉失败，过程入账
    TYPE_USER_GAVEUP_ANSWER_BACK_IN(12), // 回答者放弃答疑，返还，过程入账
    TYPE_USER_IGNORE_ANSWER_BACK_IN(13), // 回答者忽略，问题返还，过程入账

    /**
     * System codes start at 53, which leaves 14 to 52 unused, so valueOf(int) returns null and
     * contains returns false for any code in that gap.
     */
    TYPE_SYS1_IN_4_USER_ASK_QUESTION_OUT(53), // 系统1，入账，用户提问，过程出账
    TYPE_SYS1_OUT_4_USER_CANCEL_QUESTION_IN(54), // 系统1，出账，提问者取消问题，过程入账
    TYPE_SYS1_OUT_4_USER_ANSWER_QUESTION_IN(55), // 系统1，出账，【答疑采纳】回答者回答问题，过程入账
    TYPE_SYS2_IN_4_USER_ANSWER_QUESTION_OUT(56), // 系统2，入账，【答疑采纳】回答者回答问题，过程出账
    TYPE_SYS2_IN_4_USER_REGISTER_REWARD(57), // 系统2入账，用户注册，过程出账
    TYPE_SYS1_OUT_4_USER_COMPLAINT_SUCCESS(58), // [强制结束以及审核]系统1出账，提问者申诉成功，过程入账
    TYPE_SYS1_OUT_4_USER_COMPLAINT_FAILURE(59), // [强制结束以及审核]系统1出账，提问者申诉失败，过程入账
    TYPE_SYS1_OUT_4_USER_COMPLAINT_SUCCESS_ANSWER(60), // [强制结束以及审核]系统1出账，回答者申诉成功，过程入账
    TYPE_SYS1_OUT_4_USER_COMPLAINT_FAILURE_ANSWER(61), // [强制结束以及审核]系统1出账，回答者申诉失败，过程入账
    TYPE_SYS2_OUT_4_USER_COMPLAINT_SUCCESS_ANSWER(62), // [强制结束以及审核]系统2入账，回答者申诉成功，过程出账
    TYPE_SYS1_OUT_4_USER_GAVEUP_ANSWER_BACK_IN(63), // 系统1，出账，回答者放弃答疑，返还，过程入账
    TYPE_SYS1_OUT_4_USER_IGNORE_ANSWER_BACK_IN(64), // 系统1，出账，回答者忽略，问题过期返还，过程入账
    TYPE_SYS2_IN_4_USER_COMPLAINT_FAILURE(65); // [强制结束以及审核]系统2入账，提问者申诉失败

    /**
     * Each constant's code is fixed here, but valueOf(int) repeats these codes as literals, so a
     * new constant needs a matching case there too, or valueOf(int) returns null for its code.
     */
    private QaConsumeEnum(int value) {
        this.value = value;
    }

    /**
     * Switches over all 26 codes. Any other code, such as 0, 20 or 66, yields null rather than an
     * exception, so callers must check for null.
     */
    public static QaConsumeEnum valueOf(int value) {
        QaConsumeEnum qaConsumeEnum = null;
        switch (value) {
        case 1:
            qaConsumeEnum = TYPE_USER_RECHARGE_IN;
            break;
        case 2:
            qaConsumeEnum = TYPE_USER_DRAW_OUT;
            break;
        case 3:
            qaConsumeEnum = TYPE_USER_ASK_QUESTION_OUT;
            break;
        case 4:
            qaConsumeEnum = TYPE_USER_CANCEL_QUESTION_IN;
            break;
        case 5:
            qaConsumeEnum = TYPE_USER_ANSWER_QUESTION_IN;
            break;
        case 6:
            qaConsumeEnum = TYPE_USER_DRAW_OUT_AUDIT_NOT_PASS;
            break;
        case 7:
            qaConsumeEnum = TYPE_USER_REGISTER_REWARD_ADD;
            break;
        case 8:
            qaConsumeEnum = TYPE_USER_COMPLAINT_SUCCESS;
            break;
        case 9:
            qaConsumeEnum = TYPE_USER_COMPLAINT_FAILURE;
            break;
        case 10:
            qaConsumeEnum = TYPE_USER_COMPLAINT_SUCCESS_ANSWER;
            break;
        case 11:
            qaConsumeEnum = TYPE_USER_COMPLAINT_FAILURE_ANSWER;
            break;
        case 12:
            qaConsumeEnum = TYPE_USER_GAVEUP_ANSWER_BACK_IN;
            break;
        case 13:
            qaConsumeEnum = TYPE_USER_IGNORE_ANSWER_BACK_IN;
            break;
        case 53:
            qaConsumeEnum = TYPE_SYS1_IN_4_USER_ASK_QUESTION_OUT;
            break;
        case 54:
            qaConsumeEnum = TYPE_SYS1_OUT_4_USER_CANCEL_QUESTION_IN;
            break;
        case 55:
            qaConsumeEnum = TYPE_SYS1_OUT_4_USER_ANSWER_QUESTION_IN;
            break;
        case 56:
            qaConsumeEnum = TYPE_SYS2_IN_4_USER_ANSWER_QUESTION_OUT;
            break;
        case 57:
            qaConsumeEnum = TYPE_SYS2_IN_4_USER_REGISTER_REWARD;
            break;
        case 58:
            qaConsumeEnum = TYPE_SYS1_OUT_4_USER_COMPLAINT_SUCCESS;
            break;
        case 59:
            qaConsumeEnum = TYPE_SYS1_OUT_4_USER_COMPLAINT_FAILURE;
            break;
        case 60:
            qaConsumeEnum = TYPE_SYS1_OUT_4_USER_COMPLAINT_SUCCESS_ANSWER;
            break;
        case 61:
            qaConsumeEnum = TYPE_SYS1_OUT_4_USER_COMPLAINT_FAILURE_ANSWER;
            break;
        case 62:
            qaConsumeEnum = TYPE_SYS2_OUT_4_USER_COMPLAINT_SUCCESS_ANSWER;
            break;
        case 63:
            qaConsumeEnum = TYPE_SYS1_OUT_4_USER_GAVEUP_ANSWER_BACK_IN;
            break;
        case 64:
            qaConsumeEnum = TYPE_SYS1_OUT_4_USER_IGNORE_ANSWER_BACK_IN;
            break;
        case 65:
            qaConsumeEnum = TYPE_SYS2_IN_4_USER_COMPLAINT_FAILURE;
            break;
        }
        return qaConsumeEnum;
    }

    /**
     * @category 获取消费明细的金额显示
     * @param amount
     * @return
     */
    public String getConsumerDetail(long amount) {
        // The sign comes only from the constant and not from amount, and the text is wrapped in an
        // HTML font tag with a green colour for credits or a red colour for debits.
        String consumerDetail = "";

        // A user-side constant added without joining one of these case groups shows an empty
        // amount.
        switch (this) {
        case TYPE_USER_RECHARGE_IN:
        case TYPE_USER_CANCEL_QUESTION_IN:
        case TYPE_USER_ANSWER_QUESTION_IN:
        case TYPE_USER_COMPLAINT_FAILURE:
        case TYPE_USER_DRAW_OUT_AUDIT_NOT_PASS:
        case TYPE_USER_REGISTER_REWARD_ADD:
        case TYPE_USER_COMPLAINT_SUCCESS:
        case TYPE_USER_COMPLAINT_SUCCESS_ANSWER:
        case TYPE_USER_COMPLAINT_FAILURE_ANSWER:
        case TYPE_USER_GAVEUP_ANSWER_BACK_IN:
        case TYPE_USER_IGNORE_ANSWER_BACK_IN:
            // ----以+显示的----------
            consumerDetail = "<font color='#59ae06'>" + "+" + amount / 100.0 + "</font>";
            break;

        case TYPE_USER_DRAW_OUT:
        case TYPE_USER_ASK_QUESTION_OUT:
            // ----以-显示的----------
            consumerDetail = "<font color='#fd3e25'>" + "-" + amount / 100.0 + "</font>";
            break;
        }

        return consumerDetail;
    }

    /**
     * @category 获取消费明细的说明
     * @return
     */
    public String getDescription(ConsumerDetail consumerDetail) {
        // consumerDetail is read only by the constants that append its content and by the register
        // reward, which checks its amount. Every other constant ignores the argument, so only
        // those cases need a non-null entry.
        String consumerDesc = "";

        // Each constant has its own case here, and a constant added without one gets an empty
        // description.
        switch (this) {
        case TYPE_USER_RECHARGE_IN:
            consumerDesc = "充值";
            break;

        case TYPE_USER_CANCEL_QUESTION_IN:
            consumerDesc = "(取消)" + consumerDetail.getContent();
            break;

        case TYPE_USER_ANSWER_QUESTION_IN:
            consumerDesc = "(回答)" + consumerDetail.getContent();
            break;

        case TYPE_USER_COMPLAINT_FAILURE:
            consumerDesc = "(回答)" + consumerDetail.getContent();
            break;

        case TYPE_USER_DRAW_OUT_AUDIT_NOT_PASS:
            consumerDesc = "提现审核不通过返回";
            break;

        // A registration reward with an amount of 0 leaves the description empty, while
        // getConsumerDetail still returns +0.0 for it.
        case TYPE_USER_REGISTER_REWARD_ADD:
            // 不为0才显示
            if (consumerDetail.getAmount() != 0) {
                consumerDesc = "注册奖励";
            }
            break;

        case TYPE_USER_COMPLAINT_SUCCESS:
            consumerDesc = "申诉成功";
            break;

        case TYPE_USER_COMPLAINT_SUCCESS_ANSWER:
            consumerDesc = "申诉成功";
            break;

        case TYPE_USER_COMPLAINT_FAILURE_ANSWER:
            consumerDesc = "(回答者申诉失败返回)" + consumerDetail.getContent();
            break;

        case TYPE_USER_GAVEUP_ANSWER_BACK_IN:
            consumerDesc = "(答疑被放弃)" + consumerDetail.getContent();
            break;

        case TYPE_USER_IGNORE_ANSWER_BACK_IN:
            consumerDesc = "(问题被忽略)" + consumerDetail.getContent();
            break;

        case TYPE_USER_DRAW_OUT:
            consumerDesc = "提现";
            break;

        // The debit descriptions differ: withdrawal gets a fixed label, while asking puts (提问)
        // before the entry's content.
        case TYPE_USER_ASK_QUESTION_OUT:
            consumerDesc = "(提问)" + consumerDetail.getContent();
            break;

        case TYPE_SYS1_IN_4_USER_ASK_QUESTION_OUT:
            consumerDesc = "提问，系统1入账";
            break;

        case TYPE_SYS1_OUT_4_USER_CANCEL_QUESTION_IN:
            consumerDesc = "取消提问，系统1出账";
            break;

        case TYPE_SYS1_OUT_4_USER_ANSWER_QUESTION_IN:
            consumerDesc = "回答者回答问题被采纳，系统1出账";
            break;

        case TYPE_SYS2_IN_4_USER_ANSWER_QUESTION_OUT:
            consumerDesc = "回答者回答问题被采纳，系统2入账";
            break;

        case TYPE_SYS2_IN_4_USER_REGISTER_REWARD:
            consumerDesc = "用户注册奖励，系统2出账";
            break;

        case TYPE_SYS1_OUT_4_USER_COMPLAINT_SUCCESS:
            consumerDesc = "强制结束，提问者申诉成功，系统1出账";
            break;

        case TYPE_SYS1_OUT_4_USER_COMPLAINT_FAILURE:
            consumerDesc = "强制结束，提问者申诉失败，系统1出账";
            break;

        case TYPE_SYS1_OUT_4_USER_COMPLAINT_SUCCESS_ANSWER:
            consumerDesc = "强制结束，回答者申诉成功，系统1出账";
            break;

        case TYPE_SYS1_OUT_4_USER_COMPLAINT_FAILURE_ANSWER:
            consumerDesc = "强制结束，回答者申诉失败，系统1出账";
            break;

        case TYPE_SYS2_OUT_4_USER_COMPLAINT_SUCCESS_ANSWER:
            consumerDesc = "强制结束，回答者申诉成功，系统2入账";
            break;

        case TYPE_SYS1_OUT_4_USER_GAVEUP_ANSWER_BACK_IN:
            consumerDesc = "回答者放弃答疑，系统1出账";
            break;

        case TYPE_SYS1_OUT_4_USER_IGNORE_ANSWER_BACK_IN:
            consumerDesc = "回答者忽略问题，系统1出账";
            break;

        case TYPE_SYS2_IN_4_USER_COMPLAINT_FAILURE:
            consumerDesc = "强制结束，提问者申诉失败，系统2入账";
            break;

        }

        return consumerDesc;
    }

    /**
     * The code is set once in the constructor. Unlike PhaseTypeEnum there is no setter, so codes
     * stay fixed.
     */
    private int value;

    public int getValue() {
        return value;
    }

    /**
     * This instance method ignores this and scans every constant's code, so it gives the same
     * answer as valueOf(value) != null. For example, contains(5) is true and contains(14) is
     * false.
     */
    public boolean contains(int value) {
        for (QaConsumeEnum qaConsumeEnum : QaConsumeEnum.values()) {
            if (qaConsumeEnum.getValue() == value) {
                return true;
            }
        }
        return false;
    }
}
