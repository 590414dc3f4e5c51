/*
 * Checks the binary message codec. Every message type encoded with getBytes must decode through
 * fromBytes, using its command, into the same class with identical bytes. splitBigMessage leaves
 * small messages whole. It cuts a large image response into SplitedMessage parts, each within
 * CONTENT_MAX_LENGTH. Their bodies rejoin into the original bytes, and the first part carries the
 * part count, original length, original command and an MD5 of the whole.
 */
package net.quatenex.weixinserver.message.common;

import static org.junit.Assert.*;

import com.selmelia.base.wpcf.core.WPCFPConstants;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import net.quatenex.weixinserver.message.FromClientDeleteFriendMessage;
import net.quatenex.weixinserver.message.FromRequestFriendMessage;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.ToClientGroupNameModifiedMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.resp.GroupDetailRespMessage;
import net.quatenex.weixinserver.message.resp.ImageRespMessage;
import net.quatenex.weixinserver.message.wpdy2.ToClientForceEndSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentAskRespMessage;

import org.junit.Test;

public class AbstractMessageTest {
	/**
	 * Two fixed 32-character hex ids, used wherever a message needs an id.
	 */
	private static final String ID = "0123456789abcdef0123456789abcdef";
	private static final String ID2 = "fedcba9876543210fedcba9876543210";

	/**
	 * Messages are compared by class and encoded bytes rather than equals.
	 */
	private static void assertSameMessage(AbstractMessage expected, AbstractMessage actual) {
		assertNotNull(actual);
		assertEquals(expected.getClass(), actual.getClass());
		assertArrayEquals(expected.getBytes(), actual.getBytes());
	}

	@Test
	public void messageComesBackFromItsBytes() {
		// A 40-character name, long enough to exercise longer string fields in the group messages.
		String longGroupName = "一二三四五六七八九十".repeat(4);
		AbstractMessage[] messages = { new FromRequestFriendMessage(ID, "你好，加个好友"),
				new GroupCreateMessage(false, ID, Arrays.asList(ID, ID2), "三年二班"),
				new GroupCreateMessage(false, ID, Arrays.asList(ID), longGroupName),
				new GroupDetailRespMessage(ID, longGroupName, ID2, Arrays.asList(ID, ID2)),
				new ToClientMsgMessage(ID, 2, ID2, ID, 3, new byte[] { 1, 2, 3 }, "amr", new Date(), ID2, 7),
				new FromStudentAskRespMessage(1, "{\"id\":\"" + ID + "\"}"),
				new ToClientGroupNameModifiedMessage(ID, "新群名"), new ToClientForceEndSessionMessage(ID, 2) };
		for (AbstractMessage m : messages) {
			AbstractMessage back = AbstractMessage.fromBytes(m.getCommand(), m.getBytes());
			assertSameMessage(m, back);
			// A small message comes back from splitting as a one-element array holding the same
			// object.
			assertArrayEquals(new AbstractMessage[] { m }, AbstractMessage.splitBigMessage(m));
		}
	}

	@Test
	public void bigMessageSplitsIntoPartsThatRebuildIt() throws Exception {
		// 25,000 random bytes from a fixed seed keep the run repeatable; with the content limit,
		// the encoded message must need exactly three parts.
		byte[] img = new byte[25000];
		new Random(1).nextBytes(img);
		ImageRespMessage m = new ImageRespMessage(ID, img);
		byte[] original = m.getBytes();

		AbstractMessage[] parts = AbstractMessage.splitBigMessage(m);
		assertEquals(3, parts.length);
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		SplitedMessage first = null;
		for (int i = 0; i < parts.length; i++) {
			byte[] wire = parts[i].getBytes();
			assertTrue(wire.length <= WPCFPConstants.CONTENT_MAX_LENGTH);
			SplitedMessage part = (SplitedMessage) AbstractMessage.fromBytes(parts[i].getCommand(), wire);
			assertEquals(i, part.getSequence());
			assertEquals(parts.length, part.getSplitedNum());
			joined.write(part.getBody());
			if (i == 0) {
				first = part;
			}
		}
		byte[] bs = joined.toByteArray();
		assertArrayEquals(original, bs);
		assertEquals(original.length, first.getOriginalLength());
		// MD5 of the rejoined bytes as lower-case hex, padded to 32 characters, the form getMd5
		// must return.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bs)));
		assertEquals(md5, first.getMd5());
		// Decoding the joined bytes under the original command must give back the image message
		// and its image bytes.
		ImageRespMessage back = (ImageRespMessage) AbstractMessage.fromBytes(first.getOriginalCommand(), bs);
		assertSameMessage(m, back);
		assertArrayEquals(img, back.getImgBytes());
	}

	@Test
	public void unknownCommandOrShortBodyGivesNull() {
		byte[] body = new FromClientDeleteFriendMessage(ID).getBytes();
		// A command with no known type, or a body cut shorter than its type needs, must give null
		// rather than throw.
		assertNull(AbstractMessage.fromBytes(0x7777, body));
		assertNull(AbstractMessage.fromBytes(0x4032, Arrays.copyOf(body, 10)));
		byte[] image = new ImageRespMessage(ID, new byte[100]).getBytes();
		assertNull(AbstractMessage.fromBytes(0x80001700, Arrays.copyOf(image, 90)));
	}
}
