/*
 * Base for every protocol message. Subclasses supply a command number, body encoding in getBytes
 * and decoding in valueOf. fromBytes turns an incoming command and body into a message: it looks
 * up the class in a registry, creates it with its no-argument constructor and lets valueOf fill
 * it. splitBigMessage goes the other way, cutting outgoing bodies that are too large into
 * SplitedMessage parts. The registry is built once from one instance of each listed class, so each
 * class needs an accessible no-argument constructor and a getCommand that works on a fresh
 * instance.
 */
package net.quatenex.weixinserver.message.common;

import com.selmelia.base.wpcf.core.WPCFPConstants;
import com.selmelia.base.wpcf.util.SecurityUtils;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.weixinserver.message.*;
import net.quatenex.weixinserver.message.resp.*;
import net.quatenex.weixinserver.message.wpdy.*;
import net.quatenex.weixinserver.message.wpdy.resp.*;
import net.quatenex.weixinserver.message.wpdy2.*;
import net.quatenex.weixinserver.message.wpdy2.resp.*;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息基类：命令字、消息体编码(getBytes)与解码(valueOf)，以及按命令字还原消息和大消息分包
 */
public abstract class AbstractMessage {
	protected static final Logger log = LoggerFactory.getLogger(AbstractMessage.class);

	/** 单个分包携带的原始字节数，使分包消息体不超过CONTENT_MAX_LENGTH */
	private static final int SPLITED_BODY_LENGTH = WPCFPConstants.CONTENT_MAX_LENGTH - SplitedMessage.HEAD_LENGTH;

	/**
	 * The registry reads this once from a new instance, so it must return the same value for every
	 * instance of a class.
	 */
	public abstract int getCommand();

	/**
	 * This encodes the body only; fromBytes receives the command separately.
	 */
	public abstract byte[] getBytes();

	/**
	 * 用消息体填充本对象并返回本对象
	 */
	public abstract AbstractMessage valueOf(byte[] body);

	/**
	 * 按命令字生成消息；命令字未知或消息体解析失败时返回null
	 */
	public static AbstractMessage fromBytes(int command, byte[] body) {
		// The first access loads Registry and builds the map once, and JVM class initialisation
		// makes that thread-safe.
		Class<? extends AbstractMessage> clazz = Registry.COMMAND_MAP.get(command);
		if (clazz == null) {
			log.error("unknown command: 0x" + Integer.toHexString(command));
			return null;
		}
		try {
			// A fresh instance is made for each message, so decoded state is never shared. Any
			// Exception from construction or from valueOf, including one caused by a malformed
			// body, is logged and becomes null.
			return clazz.getDeclaredConstructor().newInstance().valueOf(body);
		} catch (Exception e) {
			log.error("message parse error, command: 0x" + Integer.toHexString(command), e);
			return null;
		}
	}

	/**
	 * 消息体不超过一个分包时返回消息本身，否则返回按顺序排列的分包消息
	 */
	public static AbstractMessage[] splitBigMessage(AbstractMessage message) {
		byte[] bytes = message.getBytes();
		// A body that fits in one part is sent as the original message, not wrapped.
		if (bytes.length <= SPLITED_BODY_LENGTH) {
			return new AbstractMessage[] { message };
		}
		// This is ceiling division. For example, if SPLITED_BODY_LENGTH is 1000, a 2500-byte body
		// gives 3 parts of 1000, 1000 and 500 bytes.
		int splitedNum = (bytes.length + SPLITED_BODY_LENGTH - 1) / SPLITED_BODY_LENGTH;
		// Every part carries the MD5 of the whole body, together with the part count, its index,
		// the total length and the original command.
		String md5 = SecurityUtils.encodeByMD5(bytes);
		AbstractMessage[] messages = new AbstractMessage[splitedNum];
		for (int i = 0; i < splitedNum; i++) {
			int from = i * SPLITED_BODY_LENGTH;
			// Only the last part can be shorter than SPLITED_BODY_LENGTH.
			byte[] body = new byte[Math.min(SPLITED_BODY_LENGTH, bytes.length - from)];
			System.arraycopy(bytes, from, body, 0, body.length);
			messages[i] = new SplitedMessage(splitedNum, i, bytes.length, md5, message.getCommand(), body);
		}
		return messages;
	}

	/**
	 * 命令字到消息类的对照表，首次使用时由各消息类的getCommand生成
	 */
	private static class Registry {
		/**
		 * This is a plain HashMap that is written only during class initialisation.
		 * Class-initialisation ordering makes those writes visible to every thread that reads it
		 * later.
		 */
		static final Map<Integer, Class<? extends AbstractMessage>> COMMAND_MAP = new HashMap<Integer, Class<? extends AbstractMessage>>();

		static {
			// A class missing from this list gets no entry, so fromBytes logs its command as
			// unknown and returns null.
			Class<?>[] classes = { SplitedMessage.class, ReadyMessage.class, PushMessage.class,
					FromClientMsgMessage.class, ToClientMsgMessage.class, ToClientMsgRespMessage.class,
					GroupCreateMessage.class, GroupCreateRespMessage.class, GroupDetailMessage.class,
					GroupDetailRespMessage.class, ImageMessage.class, ImageRespMessage.class,
					FromRequestFriendMessage.class, FromRequestFriendRespMessage.class, ToRequestFriendMessage.class,
					ToRequestFriendRespMessage.class, FromHandleFriendRequestMessage.class,
					FromQueryFriendMessage.class, FromQueryFriendRespMessage.class,
					FromClientDeleteFriendMessage.class, FromClientDeleteFriendRespMessage.class,
					ToClientDeletedFriendMessage.class, ToClientDeletedFriendRespMessage.class,
					ToClientRequestHandledMessage.class, ToClientRequestHandledRespMessage.class,
					GroupNameModifyMessage.class, GroupNameModifyRespMessage.class,
					ToClientGroupNameModifiedMessage.class, ToClientGroupNameModifiedRespMessage.class,
					WpdyFromClientMsgMessage.class, WpdyFromClientMsgRespMessage.class, WpdyToClientMsgMessage.class,
					WpdyToClientMsgRespMessage.class, WpdyImageMessage.class, WpdyImageRespMessage.class,
					FromTeacherGetQuestionMessage.class, FromTeacherGetQuestionRespMessage.class,
					FromTeacherDealQuestionMessage.class, FromTeacherDealQuestionRespMessage.class,
					ToClientCreateSessionMessage.class, ToClientCreateSessionRespMessage.class,
					FromStudentCancelQuestionMessage.class, FromStudentCancelQuestionRespMessage.class,
					FromStudentRefreshQuestionMessage.class, FromStudentRefreshQuestionRespMessage.class,
					ToTeacherQuestionFromStudentMessage.class, ToTeacherQuestionFromStudentRespMessage.class,
					FromStudentEndSessionMessage.class, FromStudentEndSessionRespMessage.class,
					ToTeacherSessionEndedMessage.class, ToTeacherSessionEndedRespMessage.class,
					FromTeacherGiveUpQuestionMessage.class, FromTeacherGiveUpQuestionRespMessage.class,
					ToStudentQuestionGaveUpMessage.class, ToStudentQuestionGaveUpRespMessage.class,
					FromStudentMarkSessionMessage.class, FromStudentMarkSessionRespMessage.class,
					ToTeacherSessionMarkedMessage.class, ToTeacherSessionMarkedRespMessage.class,
					ToStudentQuestionTimeoutMessage.class, ToStudentQuestionTimeoutRespMessage.class,
					FromStudentReQuestionMessage.class, FromStudentReQuestionRespMessage.class,
					ToClientForceEndSessionMessage.class, ToClientForceEndSessionRespMessage.class,
					FromClientGetQuestionTypeMessage.class, FromClientGetQuestionTypeRespMessage.class,
					FromTeacherIgnoreQuestionMessage.class, FromTeacherIgnoreQuestionRespMessage.class,
					ToStudentQuestionIgnoredMessage.class, ToStudentQuestionIgnoredRespMessage.class,
					FromStudentAskMessage.class, FromStudentAskRespMessage.class,
					ToClientMessageExtMessage.class, ToClientMessageExtRespMessage.class };
			for (Class<?> c : classes) {
				try {
					// asSubclass throws ClassCastException for a listed class that is not an
					// AbstractMessage.
					Class<? extends AbstractMessage> clazz = c.asSubclass(AbstractMessage.class);
					// A throwaway instance supplies the command. If two classes return the same
					// command, the one listed later replaces the earlier one.
					COMMAND_MAP.put(clazz.getDeclaredConstructor().newInstance().getCommand(), clazz);
				} catch (Exception e) {
					// Any failure aborts the whole table. Later uses of Registry then fail with
					// NoClassDefFoundError.
					throw new ExceptionInInitializerError(e);
				}
			}
		}
	}
}
