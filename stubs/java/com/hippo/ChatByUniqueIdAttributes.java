package com.hippo;

import java.util.ArrayList;

/**
 * Stand-in for the chat SDK's (Hippo, the maker's own, not served) description of a chat to open:
 * the chat's channel, the user, the channel's name and tags. Built with its Builder.
 */
public class ChatByUniqueIdAttributes {

	private final String channelId;
	private final String userUniqueKey;
	private final String channelName;
	private final ArrayList<String> tags;

	private ChatByUniqueIdAttributes(Builder builder) {
		channelId = builder.channelId;
		userUniqueKey = builder.userUniqueKey;
		channelName = builder.channelName;
		tags = new ArrayList<>(builder.tags);
	}

	public String getChannelId() {
		return channelId;
	}

	public String getUserUniqueKey() {
		return userUniqueKey;
	}

	public String getChannelName() {
		return channelName;
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	public static class Builder {
		private String channelId, userUniqueKey, channelName;
		private ArrayList<String> tags = new ArrayList<>();

		public Builder setChannelId(String channelId) {
			this.channelId = channelId;
			return this;
		}

		public Builder setUserUniqueKey(String userUniqueKey) {
			this.userUniqueKey = userUniqueKey;
			return this;
		}

		public Builder setChannelName(String channelName) {
			this.channelName = channelName;
			return this;
		}

		public Builder setTags(ArrayList<String> tags) {
			this.tags = tags;
			return this;
		}

		public ChatByUniqueIdAttributes build() {
			return new ChatByUniqueIdAttributes(this);
		}
	}
}
