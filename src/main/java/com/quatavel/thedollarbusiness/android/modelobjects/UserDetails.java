/*
 * Mutable holder of fifteen strings, each with a getter and a setter and no checks, so any field
 * left unset reads null. SubscribeFragment sends ten of the fields as form parameters and, on
 * success, builds a new instance from the server's reply. The four address fields together with
 * country form the postal part.
 */
package com.quatavel.thedollarbusiness.android.modelobjects;

/**
 * A user's profile and postal address, as stored by DatabaseHelper and sent to the server.
 */
public class UserDetails {

	/**
	 * Comes from the user_id of a subscribe reply; on the object the registration form fills, it
	 * stays null.
	 */
	private String userId;
	/**
	 * Sent and read back under the key "title" and shown first in the subscribe summary, so it
	 * holds a salutation such as "Ms.".
	 */
	private String gender;
	private String firstName;
	private String middleName;
	/**
	 * May be the empty string; the summary then shows two spaces between the first and last name.
	 */
	private String lastName;
	private String email;
	private String phone;
	private String designation;
	private String company;
	private String industry;
	/**
	 * The subscribe reply handling never sets address, city, state or zipcode, so a freshly
	 * subscribed record has them null.
	 */
	private String address;
	private String city;
	private String state;
	private String zipcode;
	private String country;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Travels to and from the server under the key mobileno.
	 */
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDesignation() {
		return designation;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
