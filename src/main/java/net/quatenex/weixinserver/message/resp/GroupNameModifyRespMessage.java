/*
 * Answers a group rename with a result type and an optional reason text. Encoding and decoding are
 * inherited unchanged, and only the command value is defined here.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 그룹 이름 변경 응답(결과,사유)
 */
public class GroupNameModifyRespMessage extends AbstractTypeMessage {
	public static final int TYPE_SUCCESS = 1;
	public static final int TYPE_FAIL = 2;
	
	public GroupNameModifyRespMessage() {
		super();
	}

	public GroupNameModifyRespMessage(int type) {
		super(type);
	}

	/**
	 * type is expected to be TYPE_SUCCESS or TYPE_FAIL.
	 */
	public GroupNameModifyRespMessage(int type, String message) {
		super(type, message);
	}

	@Override
	public int getCommand() {
		return -2147467198;
	}

}
