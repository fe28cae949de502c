/*
 * Holds three strings; SubscribeFragment fills the date from user_registered and the period from
 * no_of_issues in the subscribe reply.
 */
package com.quatavel.thedollarbusiness.android.modelobjects;

/**
 * A subscriber's subscription as stored by DatabaseHelper; a non-empty date means subscribed.
 */
public class SubscriptionDetails {

	private String subscriptionDate;
	private String subscriptionPeriod;
	private String subscriptionStatus;

	public String getSubscriptionDate() {
		return subscriptionDate;
	}

	public void setSubscriptionDate(String subscriptionDate) {
		this.subscriptionDate = subscriptionDate;
	}

	public String getSubscriptionPeriod() {
		return subscriptionPeriod;
	}

	public void setSubscriptionPeriod(String subscriptionPeriod) {
		this.subscriptionPeriod = subscriptionPeriod;
	}

	/**
	 * This class has no setter for the status, so objects built by SubscribeFragment return null
	 * here.
	 */
	public String getSubscriptionStatus() {
		return subscriptionStatus;
	}
}
