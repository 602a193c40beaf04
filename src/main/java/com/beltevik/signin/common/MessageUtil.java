/*
 * Holds the fixed English text of user-facing messages, one string constant per case. The cases
 * are email, password and organization key checks, registration and account updates, sheet
 * creation, selection and deletion, and visitor sign-in and sign-out by name, email, ID or phone.
 * Nothing here picks a message. The numbered names carry no meaning beyond identity, and from
 * MESG_0010 on they use a four-digit suffix.
 */
package com.beltevik.signin.common;

public class MessageUtil {

	/**
	 * Messages 001 to 008 cover login and password-reset outcomes and blank-field checks.
	 */
	public static final String MESG_001 = "The email you entered does not exist.";
	public static final String MESG_002 = "We've sent you an email with a link to reset your password. If you don't receive it shortly...Please check your junk mail folder.";
	public static final String MESG_003 = "Invalid email address,please enter your email address properly.";
	public static final String MESG_004 = "Password is blank.";
	public static final String MESG_005 = "Incorrect password.";
	public static final String MESG_006 = "Invalid Organization Key.";
	public static final String MESG_007 = "Your Name is blank.";
	public static final String MESG_008 = "Organization Key is blank.";
	public static final String MESG_009 = "Company information has been updated.";
	/**
	 * A general server failure text that asks the user to retry later.
	 */
	public static final String MESG_0010 = "Server error occured,please try again later.";
	public static final String MESG_0011 = "Company Name is blank.";
	public static final String MESG_0012 = "The email address you are requesting is already registered, please choose another email address or login using the current email address.";
	public static final String MESG_0013 = "Passwords do not match.";
	public static final String MESG_0014 = "Your password has been changed.";
	public static final String MESG_0015 = "Failed to update your passwrod, please try again.";
	public static final String MESG_0016 = "There is no sign in record found with this name and email address.";
	public static final String MESG_0017 = "You've been signed out, thank you for your visiting.";
	public static final String MESG_0018 = "Your First Name is blank.";
	public static final String MESG_0019 = "Failed to load the sheet, please try again later.";
	public static final String MESG_0020 = "You will be directed to our website to use full features for creating your new sheet.Do you want to try now?";
	/**
	 * Creating a sheet needs at least one enabled entry.
	 */
	public static final String MESG_0021 = "You need to enable at least one entry to create new sheet.";
	public static final String MESG_0022 = "Please fill in all the required information properly.";
	public static final String MESG_0023 = "Thank you for signing in.";
	public static final String MESG_0024 = "You've signed in already.";
	public static final String MESG_0025 = "Sheet has been updated successfully.";
	public static final String MESG_0026 = "Please select one sheet to use for visitors to sign in.";
	public static final String MESG_0027 = "The sheet has created successfully.";
	public static final String MESG_0028 = "Please name your sheet!";
	/**
	 * Says the sign-out feature needs both a "First name" and an "Email" field in the sheet.
	 */
	public static final String MESG_0029 = "\"First name\" and \"Email\" are required for \"Sign Out\" feature. Please make sure you have \"First name\" and \"Email\" in your sheet.";
	public static final String MESG_0030 = "This account has been locked, please contact info@portal.example for more details.";
	/**
	 * Default sheets are refused for deletion regardless of login, while 0032 refuses deletion
	 * unless the user logged in with email and password.
	 */
	public static final String MESG_0031 = "System default sheets cannot be deleted.";
	public static final String MESG_0032 = "You are not allowed to delete the sheets. To delete the sheets, you need to log in by your email and password.";
	public static final String MESG_0033 = "Your ID is blank.";
	public static final String MESG_0034 = "There is no sign in record found with this ID.";
	public static final String MESG_0035 = "It seems that you have already signed out, If this is incorrect, please notify staff. Thank you.";
	public static final String MESG_0036 = "Please Sign in first.";
	public static final String MESG_0037 = "Name is blank.";
	public static final String MESG_0038 = "Country is blank.";
	/**
	 * Where a sign-out time is given, it must be later than the sign-in time.
	 */
	public static final String MESG_0039 = "Your Signout time must be greater than Signin time.";
	/**
	 * The limit on selected sheets, 6, appears here only as text.
	 */
	public static final String MESG_0040 = "you can select maximum 6 sheets.";
	public static final String MESG_0041 = "Your Phone number is blank.";
	/**
	 * Phone-number lookup has its own not-found text, alongside the ID (0034) and name/email
	 * (0016) ones.
	 */
	public static final String MESG_0042 = "There is no sign in record found with this phone number";
	public static final String MESG_0043 = "You have not checked in yet";
	/**
	 * 0043 and 0044 say "checked in/out", while the earlier messages say "signed in/out".
	 */
	public static final String MESG_0044 = "You have checked out";

}
