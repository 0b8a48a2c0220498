package com.jalnerex.sdk;

import android.content.Context;

/**
 * Stand-in for the billing SDK, which no registry serves. It only keeps what ChannelTools hands
 * it, so a run can see it; it sells nothing and nothing is ever paid.
 */
public class Billing {

	private static final Billing INSTANCE = new Billing();

	public Context context;
	public String gameID;
	public String channelID;
	public String subChannelID;
	public String orderID;
	public boolean started = false;

	public static Billing getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String gameID, String channelID, String subChannelID, String orderID) {
		this.context = context;
		this.gameID = gameID;
		this.channelID = channelID;
		this.subChannelID = subChannelID;
		this.orderID = orderID;
		started = false;
	}

	public void start() {
		started = true;
	}
}
