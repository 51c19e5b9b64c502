package com.hippo;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the chat SDK (Hippo, the maker's own, not served): there is no chat service here,
 * so opening a chat only records which chat was asked for (the last one) and logs it.
 */
public class HippoConfig {

	private static HippoConfig instance;

	private ChatByUniqueIdAttributes openedChat;
	private Map<String, String> openedSupportParams;

	public static HippoConfig getInstance() {
		if (instance == null) {
			instance = new HippoConfig();
		}
		return instance;
	}

	/** Opens the chat of one channel (a ride's chat with its driver). */
	public void openChatByUniqueId(ChatByUniqueIdAttributes attributes) {
		openedChat = attributes;
		openedSupportParams = null;
		Log.i("HippoConfig", "chat " + attributes.getChannelId() + " " + attributes.getChannelName() + " " + attributes.getTags());
	}

	/** Opens the general support chat with these details of the user. */
	public void openSupportChat(Activity activity, Map<String, String> params) {
		openedSupportParams = params;
		openedChat = null;
		Log.i("HippoConfig", "support chat " + params);
	}

	public ChatByUniqueIdAttributes getOpenedChat() {
		return openedChat;
	}

	public Map<String, String> getOpenedSupportParams() {
		return openedSupportParams;
	}
}
