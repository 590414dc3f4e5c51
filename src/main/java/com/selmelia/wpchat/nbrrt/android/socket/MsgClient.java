/*
 * Keeps one process-wide connection to a message server. It logs in through that connection,
 * reconnects with growing delays after unexpected drops, and matches replies to the requests that
 * asked for them. Callers use getInstance: init opens the connection and starts a background
 * sweeper, and every send method blocks on loginStateLock until the client reports it is logged
 * in. Request/response methods then wait on the interned message id string until the handler
 * stores a reply in messageId2RespMsgMap and notifies that same string. Parts of split messages
 * are collected per id, reported as progress percentages, and reassembled and checked before
 * dispatch to MessageDealInvoker.
 */
package com.selmelia.wpchat.nbrrt.android.socket;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.WpcfException;
import com.selmelia.base.wpcf.listener.DisconnectedListener;
import com.selmelia.base.wpcf.util.DateUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.MessageDealInvoker;
import com.selmelia.wpchat.nbrrt.android.util.ContextUtils;
import com.selmelia.wpchat.nbrrt.android.util.FileUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;
import com.selmelia.wpchat.nbrrt.android.util.StringUtil;
import com.selmelia.wpchat.nbrrt.android.view.listener.OnProgressListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.ReadyMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.SplitedMessage;
import net.quatenex.weixinserver.message.resp.ImageRespMessage;
import net.quatenex.weixinserver.message.wpdy.resp.WpdyImageRespMessage;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;

public class MsgClient {

	private static final MsgClient instance = new MsgClient();

	/**
	 * Started by the first successful init and stopped by close. close also clears it, so a later
	 * init starts a new sweeper.
	 */
	private Thread cleanSplitedMessageMapThread;

	private volatile String loginId;

	private volatile Context context;

	/**
	 * Starts true so the first init runs; init sets it false and close sets it true again. The
	 * disconnect listener, the reconnect thread and every send method check it, so after close
	 * nothing reconnects or sends.
	 */
	private volatile boolean isClosed = true;

	/**
	 * Counts disconnects since the last successful reconnect. getWaitSeconds increments it and a
	 * successful reconnect resets it to 0.
	 */
	private volatile int loginFailTimes = 0;

	private volatile LoginedUser loginedUser;

	/**
	 * Holds the parts received so far, keyed by interned message id and then by sequence number.
	 * An entry is removed when its message completes, or by the sweeper after six minutes without
	 * a new part.
	 */
	private final ConcurrentMap<String, ConcurrentMap<Integer, SplitedMessage>> splitedMessageMap = new ConcurrentHashMap<String, ConcurrentMap<Integer, SplitedMessage>>();

	// 分包消息最近一次收到分包的时间，用于清理不完整的消息
	private final ConcurrentMap<String, Date> splitedMessageHelpMap = new ConcurrentHashMap<String, Date>();

	// 请求消息及对应的响应消息
	private final ConcurrentMap<String, AbstractMessage> messageId2RespMsgMap = new ConcurrentHashMap<String, AbstractMessage>();

	// 即时消息（图片）返回的图片接收完成百分比
	private final ConcurrentMap<String, Integer> messageId2PercentMap = new ConcurrentHashMap<String, Integer>();

	/**
	 * Send methods wait on this until client.isLogined() is true. init and the reconnect thread
	 * notify it after connect succeeds.
	 */
	private final Object loginStateLock = new Object();

	/**
	 * The disconnect listener waits on this while ContextUtils.hasNetwork is false.
	 */
	private final Object networkLock = new Object();

	/**
	 * waitClose waits on this and close notifies it.
	 */
	private final Object closeLock = new Object();

	/**
	 * Replaced on each init. The reconnect logic compares it with the client it captured, so a
	 * listener left over from an older client does not reconnect a newer one.
	 */
	private volatile WpcfClient client;

	private MsgClient() {
	}

	public static MsgClient getInstance() {
		return instance;
	}

	/**
	 * Wakes the disconnect listener so it checks ContextUtils.hasNetwork again instead of waiting
	 * indefinitely.
	 */
	public void notifyNetworkEnabled() {
		synchronized (networkLock) {
			networkLock.notifyAll();
		}
	}

	/**
	 * Does anything only while closed, so repeated calls while open have no effect. It connects
	 * synchronously; on success it wakes login waiters, runs the callback and sends a
	 * ReadyMessage. If connect throws, it returns before the sweeper is started and isClosed stays
	 * false, so a new init has no effect until close is called.
	 */
	public void init(String serverAddr, int serverPort, String accountId, String token, final InitCallBack initCallBack) {
		Log.d("wpchat", "init msgClient........................................");
		if (isClosed) {
			isClosed = false;
			loginId = accountId;
			client = new WpcfClient("weixinserver", serverAddr, serverPort, loginId, "", new WeixinClientHandler(),
					30, 20);
			client.setToken(token);
			// Captured so this listener acts only for the client it was registered on.
			final WpcfClient thisClient = client;

			// Builds the extended information as a zero byte followed by the account id's
			// ISO-8859-1 bytes. The flip and copy keep only the written bytes, so a 10-character
			// id gives 11 bytes.
			IoBuffer buf = IoBuffer.allocate(35);
			buf.put((byte) 0);
			buf.put(StringUtil.getBytes(accountId, "iso8859-1"));
			buf.flip();
			byte[] bs = new byte[buf.remaining()];
			buf.get(bs);
			client.setExtendedInformation(bs);

			client.setDisconnectedListener(new DisconnectedListener() {

				@Override
				public void onDisconnected() {
					// Reconnects only when the client was not kicked out by the server and was not
					// closed.
					if (!thisClient.isKickedOutByServer() && !isClosed) {
						// The counter is raised before the delay is chosen, so the first drop
						// waits 3 seconds.
						int waitSeconds = getWaitSeconds();
						Log.d("wpchat", "断开连接，如果存在网络则" + waitSeconds + "S后重新连接");
						long sleepMillis;
						synchronized (networkLock) {
							while (!ContextUtils.hasNetwork(context)) {
								try {
									networkLock.wait();
								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
								}
							}
							// The sleep runs after leaving the lock, so notifyNetworkEnabled
							// callers are not blocked during the delay.
							sleepMillis = waitSeconds * 1000;
						}
						try {
							Thread.sleep(sleepMillis);
						} catch (InterruptedException e) {
                            Log.e("wpchat", "", e);
                            Thread.currentThread().interrupt();
						}
						// Rechecked after sleeping because close or a new init may have run
						// meanwhile. connect is then run on a separate thread.
						if (!Thread.currentThread().isInterrupted() && !isClosed && client == thisClient) {
							new Thread() {
								@Override
								public void run() {
									try {
										if (!isClosed && client == thisClient && thisClient.connect()) {
											// Reset so the next drop starts again with 3-second
											// waits.
											loginFailTimes = 0;
											synchronized (loginStateLock) {
												loginStateLock.notifyAll();
											}
											if (initCallBack != null) {
												initCallBack.afterInit();
											}
											sendMessage(null, new ReadyMessage());
										}
									} catch (WpcfException e) {
                                        Log.e("wpchat", "", e);
                                    }
								}
							}.start();
						}
					}
				}
			});

			try {
				if (client.connect()) {
					synchronized (loginStateLock) {
						loginStateLock.notifyAll();
					}
					if (initCallBack != null) {
						initCallBack.afterInit();
					}
					sendMessage(null, new ReadyMessage());
				}
			} catch (WpcfException e) {
				Log.e("wpchat", "", e);
				return;
			}

			// Only one sweeper is started. It keeps running across reconnects until close
			// interrupts it.
			if (cleanSplitedMessageMapThread == null) {
				cleanSplitedMessageMapThread = new Thread() {

					@Override
					public void run() {
						while (true) {
							synchronized (loginStateLock) {
								// While logged out, the sweeper waits on loginStateLock until a
								// successful connect notifies it.
								while (!client.isLogined()) {
									try {
										loginStateLock.wait();
									} catch (InterruptedException e) {
										Thread.currentThread().interrupt();
										return;
									}
								}
							}

							try {
								// Every 300 seconds it drops assemblies whose last part arrived
								// more than six minutes earlier, along with their progress entry.
								// A part 7 minutes old is removed and one 5 minutes old is kept.
								TimeUnit.SECONDS.sleep(300L);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}

							// An interrupt from close, whether during the sleep or pending, ends
							// the thread.
							if (Thread.currentThread().isInterrupted()) {
								return;
							}

							try {
								// A ConcurrentHashMap may be modified while iterating its entry
								// set. Any exception is logged so the loop keeps running.
								for (Map.Entry<String, Date> entry : splitedMessageHelpMap.entrySet()) {
									if (DateUtils.addMinute(entry.getValue(), 6).before(new Date())) {
										// 删除不完整的消息
										splitedMessageMap.remove(entry.getKey());
										splitedMessageHelpMap.remove(entry.getKey());
										messageId2PercentMap.remove(entry.getKey());
									}
								}
							} catch (Exception e) {
								Log.e("wpchat", "", e);
							}

						}
					}
				};
				cleanSplitedMessageMapThread.start();
			}
		}
	}

	/**
	 * Closes the connection without setting isClosed, so the disconnect listener's checks still
	 * permit a reconnect.
	 */
	public void reconnect() {
		Log.d("wpchat", "reconnect msgClient");
		if (client != null) {
			client.close();
		}
	}

	/**
	 * isClosed is set first so the disconnect listener and reconnect thread stop. It then
	 * interrupts the sweeper, disposes the client and wakes waitClose.
	 */
	public void close() {
		if (!isClosed) {
			isClosed = true;
			Log.d("wpchat", "close msgClient");
			if (cleanSplitedMessageMapThread != null) {
				cleanSplitedMessageMapThread.interrupt();
				cleanSplitedMessageMapThread = null;
			}
			if (client != null) {
				client.dispose();
				synchronized (closeLock) {
					closeLock.notifyAll();
				}
			}
		}
	}

	/**
	 * Blocks until another thread calls close. It returns at once if there is no client or it is
	 * already closed.
	 */
	public void waitClose() {
		if (client != null && !isClosed) {
			synchronized (closeLock) {
				while (!isClosed) {
					try {
						closeLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	/**
	 * Returns false before the first init.
	 */
	public boolean isLogined() {
		return client == null ? false : client.isLogined();
	}

	/**
	 * Splits message with AbstractMessage.splitBigMessage, sends every part under one id, then
	 * waits for a single reply. Returns null when closed, when a part fails to send, or when
	 * interrupted while sending. Throws TimeoutException when login or the reply takes
	 * timeOutMillis or more, measured from the start of the call.
	 */
	public AbstractMessage sendBigMessage2WaitResponse(String messageId, final AbstractMessage message,
			long timeOutMillis) throws TimeoutException {
		if (isClosed) {
			return null;
		}
		final long startTimeMillis = System.currentTimeMillis();
		// Each wait is the full timeOutMillis, and elapsed time is checked after every wake. For a
		// 10000 ms timeout with a wake at 4000 ms, the next wait can end at 14000 ms before the
		// timeout is seen.
		synchronized (loginStateLock) {
			while (!client.isLogined()) {
				try {
					loginStateLock.wait(timeOutMillis);
					if ((System.currentTimeMillis() - startTimeMillis) >= timeOutMillis) {
						throw new TimeoutException("timeout");
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new TimeoutException("timeout");
				}
			}
		}

		if (Validators.isEmpty(messageId)) {
			messageId = UUIDUtils.createId();
		}
		// Interned so the waiter and the handler lock and notify the same String object for this
		// id.
		messageId = messageId.intern();
		// NullMessage.NULL marks the request as pending. messageResponsed stores replies only for
		// ids already in the map, so the marker must be put before any part is sent.
		messageId2RespMsgMap.put(messageId, NullMessage.NULL);

		AbstractMessage[] splitedMessages = AbstractMessage.splitBigMessage(message);
		for (AbstractMessage m : splitedMessages) {
			boolean success = sendMessage(messageId, m);
			if (!success) {
				messageId2RespMsgMap.remove(messageId);
				return null;
			}
			if (Thread.currentThread().isInterrupted()) {
				messageId2RespMsgMap.remove(messageId);
				return null;
			}
		}

		synchronized (messageId) {
			// The loop rechecks the map after spurious wakeups and progress notifies on the same
			// id. On timeout the entry is removed; if a reply arrived at that moment, it is
			// returned instead of throwing.
			while (messageId2RespMsgMap.get(messageId) == NullMessage.NULL) {
				try {
					messageId.wait(timeOutMillis);
					if ((System.currentTimeMillis() - startTimeMillis) >= timeOutMillis) {
						AbstractMessage removedMsg = messageId2RespMsgMap.remove(messageId);
						if (removedMsg == NullMessage.NULL) {
							throw new TimeoutException("timeout");
						}
						return removedMsg;
					}
				} catch (InterruptedException e) {
					messageId2RespMsgMap.remove(messageId);
					throw new TimeoutException("timeout");
				}
			}
		}

		// Removing the entry means answered ids do not stay in the map.
		return messageId2RespMsgMap.remove(messageId);
	}

	/**
	 * Single-message version of sendBigMessage2WaitResponse. Unlike sendMessage, it checks neither
	 * the network nor the result of the write.
	 */
	public AbstractMessage sendMessage2WaitResponse(String messageId, AbstractMessage message, long timeOutMillis)
			throws TimeoutException {
		if (isClosed) {
			return null;
		}
		final long startTimeMillis = System.currentTimeMillis();
		synchronized (loginStateLock) {
			while (!client.isLogined()) {
				try {
					loginStateLock.wait(timeOutMillis);
					if ((System.currentTimeMillis() - startTimeMillis) >= timeOutMillis) {
						throw new TimeoutException("timeout");
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new TimeoutException("timeout");
				}
			}
		}

		if (Validators.isEmpty(messageId)) {
			messageId = UUIDUtils.createId();
		}
		messageId = messageId.intern();
		messageId2RespMsgMap.put(messageId, NullMessage.NULL);
		// The WriteFuture is ignored, so a failed write shows up only as a timeout.
		client.sendMessage(messageId, message.getCommand(), message.getBytes());
		synchronized (messageId) {
			while (messageId2RespMsgMap.get(messageId) == NullMessage.NULL) {
				try {
					messageId.wait(timeOutMillis);
					if ((System.currentTimeMillis() - startTimeMillis) >= timeOutMillis) {
						AbstractMessage removedMsg = messageId2RespMsgMap.remove(messageId);
						if (removedMsg == NullMessage.NULL) {
							throw new TimeoutException("timeout");
						}
						return removedMsg;
					}
				} catch (InterruptedException e) {
					messageId2RespMsgMap.remove(messageId);
					throw new TimeoutException("timeout");
				}
			}
		}
		return messageId2RespMsgMap.remove(messageId);
	}

	/**
	 * Returns false when closed, when there is no network, or when interrupted while waiting for
	 * login. Otherwise it waits for login with no time limit, waits for the write to finish, and
	 * reports whether it was written. An empty id is replaced with a new UUID.
	 */
	public boolean sendMessage(String messageId, AbstractMessage message) {
		if (isClosed) {
			return false;
		}

		if (!ContextUtils.hasNetwork(context)) {
			return false;
		}

		if (StringUtils.isEmpty(messageId)) {
			messageId = UUIDUtils.createId();
		}

		synchronized (loginStateLock) {
			while (!client.isLogined()) {
				try {
					loginStateLock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return false;
				}
			}
		}

		WriteFuture future = client.sendMessage(messageId, message.getCommand(), message.getBytes());

		try {
			future.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		return (future.isDone() && future.isWritten());
	}

	/**
	 * 即时消息得到图片消息，与普通消息不同的是需要接收图片（图片是分包的）
	 */
	public boolean sendImageGetMessage(String messageId, AbstractMessage message,
			OnProgressListener onProgressListener) {
		if (isClosed) {
			return false;
		}

		if (!ContextUtils.hasNetwork(context)) {
			return false;
		}

		if (StringUtils.isEmpty(messageId)) {
			messageId = UUIDUtils.createId();
		}
		messageId = messageId.intern();

		synchronized (loginStateLock) {
			while (!client.isLogined()) {
				try {
					loginStateLock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return false;
				}
			}
		}

		// Progress starts at 0. The handler raises it to at most 99 as parts arrive, and sets 100
		// only after the assembled image has been saved.
		messageId2PercentMap.put(messageId, 0);

		client.sendMessage(messageId, message.getCommand(), message.getBytes());

		synchronized (messageId) {
			// Progress is read once before waiting in case parts arrived before this lock was
			// taken. The wait has no time limit, and only an interrupt returns false.
			int percent = messageId2PercentMap.get(messageId);
			if (percent > 0) {
				onProgressListener.onProgressChanged(percent);
			}
			while (percent < 100) {
				try {
					messageId.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					messageId2PercentMap.remove(messageId);
					return false;
				}
				percent = messageId2PercentMap.get(messageId);
				if (percent > 0) {
					onProgressListener.onProgressChanged(percent);
				}
			}
			messageId2PercentMap.remove(messageId);
			// Reports the final 100 once, after the entry is removed.
			onProgressListener.onProgressChanged(percent);
		}

		return true;
	}

	/**
	 * Sends the parts in order with sendMessage under one id and stops at the first failed send or
	 * interrupt. An empty array returns true.
	 */
	public boolean sendSplitedMessages(String messageId, AbstractMessage... splitedMessages) {
		if (isClosed) {
			LogUtils.debug("发送消息时，碰到通讯服务器关闭着");
			return false;
		}

		if (!ContextUtils.hasNetwork(context)) {
			return false;
		}

		Log.d("wpchat", "splitedMessageCount:" + splitedMessages.length);

		if (Validators.isEmpty(messageId)) {
			messageId = UUIDUtils.createId();
		}
		for (AbstractMessage m : splitedMessages) {
			boolean success = sendMessage(messageId, m);
			if (!success) {
				return false;
			}
			if (Thread.currentThread().isInterrupted()) {
				return false;
			}
		}

		return true;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setLoginedUser(LoginedUser user) {
		this.loginedUser = user;
	}

	/**
	 * Attempts 1–5 wait 3 s, 6–10 wait 10 s, 11–20 wait 60 s, and later attempts wait 180 s. For
	 * example, the 12th drop in a row waits 60 s.
	 */
	private int getWaitSeconds() {
		int waitSeconds = 10;
		loginFailTimes++;
		if (loginFailTimes <= 5) {
			waitSeconds = 3;
		} else if (loginFailTimes > 10) {
			waitSeconds = loginFailTimes <= 20 ? 60 : 180;
		}
		return waitSeconds;
	}

	/**
	 * Receives callbacks from WpcfClient for server kicks, incoming messages and replies to sent
	 * requests.
	 */
	private class WeixinClientHandler implements WpcfClientHandler {

		/**
		 * Disposes the client and broadcasts an intent with action notice.to.kickedoutbyserver
		 * through context.
		 */
		@Override
		public void kickedOutByServer() {
			LogUtils.debug("被同名剔除");
			client.dispose();
			Intent intent = new Intent("notice.to.kickedoutbyserver");
			context.sendBroadcast(intent);
		}

		// Parts are handled on several worker threads; one at a time, so that only one of them
		// assembles and saves a message.
		private synchronized AbstractMessage filterSplitedMessageToRealMessage(final String messageId, final SplitedMessage msg) {
			// Rejects a part whose count is not positive or whose sequence is outside 0 to
			// splitedNum−1.
			if (msg.getSplitedNum() <= 0 || msg.getSequence() < 0 || msg.getSequence() >= msg.getSplitedNum()) {
				Log.e("wpchat", "分包序号不正确");
				return null;
			}
			String s = messageId.intern();
			ConcurrentMap<Integer, SplitedMessage> map = splitedMessageMap.get(s);
			if (map == null) {
				map = new ConcurrentHashMap<Integer, SplitedMessage>();
				// putIfAbsent keeps any map already stored for this id.
				ConcurrentMap<Integer, SplitedMessage> temp = splitedMessageMap.putIfAbsent(s, map);
				if (temp != null) {
					map = temp;
				}
			}
			// Records when the latest part arrived; the sweeper reads this time.
			splitedMessageHelpMap.put(s, new Date());
			// A repeated sequence number replaces the earlier part, so duplicates do not raise the
			// count.
			map.put(msg.getSequence(), msg);

			// Gives the share of parts received, capped at 99. For example, 3 of 8 parts gives 37
			// and 8 of 8 gives 99.
			int percent = (int) (map.size() * 100.0 / msg.getSplitedNum());
			if (percent >= 100) {
				percent = 99;
			}

			messageId2PercentMap.put(s, percent);

			// Wakes sendImageGetMessage, which waits on the same interned id.
			synchronized (s) {
				s.notifyAll();
			}

			SplitedMessage firstMsg = map.get(0);
			if (firstMsg == null) {
				return null;
			}

			// Completion is judged by part 0's count against the number of stored parts. The
			// entries are removed before the length and MD5 checks, so a failed check discards all
			// parts.
			if (firstMsg.getSplitedNum() != map.size()) {
				return null;
			}
			splitedMessageMap.remove(s);
			splitedMessageHelpMap.remove(s);
			// 排序组装
			List<SplitedMessage> list = new ArrayList<SplitedMessage>(map.values());
			Collections.sort(list, new Comparator<SplitedMessage>() {

				public int compare(SplitedMessage o1, SplitedMessage o2) {
					return o1.getSequence() - o2.getSequence();
				}
			});

			long totalLength = 0;
			for (SplitedMessage m : list) {
				totalLength += m.getBody().length;
			}
			// The summed body length must equal the original length. For example, parts of 4096,
			// 4096 and 1000 bytes need an original length of 9192.
			if (firstMsg.getOriginalLength() < 0 || totalLength != firstMsg.getOriginalLength()) {
				Log.e("wpchat", "分包长度不一致");
				return null;
			}

			ByteBuffer buf = ByteBuffer.allocate(firstMsg.getOriginalLength());

			for (SplitedMessage m : list) {
				buf.put(m.getBody());
			}
			buf.flip();
			byte[] bs = new byte[buf.remaining()];
			buf.get(bs);
			if (bs.length != firstMsg.getOriginalLength()) {
				return null;
			}
			// The MD5 of the joined bytes from SecurityUtils must equal part 0's MD5 string.
			String md5 = SecurityUtils.encodeByMD5(bs);
			if (!md5.equals(firstMsg.getMd5())) {
				Log.e("wpchat", "md5不一致");
				return null;
			}
			Log.d("wpchat", "bs.length:" + bs.length);
			// Rebuilds the message from the joined bytes using the original command.
			return AbstractMessage.fromBytes(firstMsg.getOriginalCommand(), bs);
		}

		@Override
		public void receivedMessage(IoSession session, String serverName, String messageId, int command,
				byte[] messageBody) {
			AbstractMessage message = AbstractMessage.fromBytes(command, messageBody);

			final MessageDealInvoker invoker = new MessageDealInvoker(message);
			invoker.setContext(context);
			invoker.setLoginedUser(loginedUser);
			invoker.setMessageId(messageId);

			if (message == null) {
				LogUtils.error("消息为null错误");
				return;
			}

			// Interned so it matches the object that sendImageGetMessage waits on.
			String s = messageId.intern();
			if (message instanceof SplitedMessage) {
				SplitedMessage sm = (SplitedMessage) message;
				LogUtils.debug("总共包：" + sm.getSplitedNum() + ",收到第几个包：" + sm.getSequence() + ",原始长度："
						+ sm.getOriginalLength() + ",校验值MD5：" + sm.getMd5());
				AbstractMessage temp = filterSplitedMessageToRealMessage(s, sm);
				if (temp == null) {
					return;
				}
				message = temp;
				invoker.setMessage(message);

				// The image is saved before progress is set to 100, so a waiter woken at 100 runs
				// after the save call has returned.
				if (message instanceof ImageRespMessage) {
					ImageRespMessage m = (ImageRespMessage) message;
					// 保存文件
					FileUtils.saveDrawable(m.getMsgId(), m.getImgBytes());
					messageId2PercentMap.put(s, 100);
					synchronized (s) {
						s.notifyAll();
					}
				} else if (message instanceof WpdyImageRespMessage) {
					WpdyImageRespMessage m = (WpdyImageRespMessage) message;
					// 保存文件
					FileUtils.saveDrawable(m.getMsgId(), m.getImgBytes());
					messageId2PercentMap.put(s, 100);
					synchronized (s) {
						s.notifyAll();
					}
				}
			}

			// Dispatches complete messages, whether reassembled from parts or received whole.
			invoker.dealMessage();
		}

		/**
		 * A reply is stored and notified only when a waiter has registered its id. Image replies
		 * are saved and set progress to 100 even when no one is waiting for them.
		 */
		@Override
		public void messageResponsed(String serverName, String messageId, int command, byte[] messageBody) {
			AbstractMessage message = AbstractMessage.fromBytes(command, messageBody);
			if (message != null) {
				String s = messageId.intern();
				// Checking and storing under the lock the waiter holds means a reply cannot slip
				// between the waiter's map check and its wait.
				synchronized (s) {
					if (messageId2RespMsgMap.containsKey(s)) {
						messageId2RespMsgMap.put(s, message);
						s.notifyAll();
					}
				}
				if (message instanceof ImageRespMessage) {
					ImageRespMessage m = (ImageRespMessage) message;
					// 保存文件
					FileUtils.saveDrawable(m.getMsgId(), m.getImgBytes());
					messageId2PercentMap.put(s, 100);
					synchronized (s) {
						s.notifyAll();
					}
				} else if (message instanceof WpdyImageRespMessage) {
					WpdyImageRespMessage m = (WpdyImageRespMessage) message;
					// 保存文件
					FileUtils.saveDrawable(m.getMsgId(), m.getImgBytes());
					messageId2PercentMap.put(s, 100);
					synchronized (s) {
						s.notifyAll();
					}
				}
			}
		}
	}

	/**
	 * Called after each successful connect, both in init and after a reconnect.
	 */
	public static interface InitCallBack {

		void afterInit();

	}

}
