/*
 * Holds string keys for passing data between screens, a developer flag and the server URLs the app
 * calls. Most endpoint URLs are built by appending a script name to DOMAIN_URL during class
 * initialization, so their values are fixed once the class loads.
 */
package com.quatavel.thedollarbusiness.android.utils;

/**
 * Constants class for holding some constants
 * 
 * 
 */
public class Constants {
    public static final String SPACE = " ";
    public static final String STORIES_LIST = "stories_list";
    public static final String PUSH_NOTIFICATION = "push_notification";
    /**
     * These keys match the literal extra names that the push receiver writes, such as news_id,
     * news_title, caller and url.
     */
    public static final String NEWS_ID = "news_id";
    public static final String NEWS_IDS = "news_ids";
    public static final String CALLER = "caller";
    public static final String ITEM_POSITION = "item_position";
    public static final String NEWS_TITLE = "news_title";
    public static final String NEWS_DESCRIPTION = "news_description";
    public static final String URL = "url";
    public static final String FROM = "from";

    public static class Config {

	public static final boolean DEVELOPER_MODE = false;

    }

    public static class Extra {

	public static final String FRAGMENT_INDEX = "com.nostra13.example.universalimageloader.FRAGMENT_INDEX";
	public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";

    }

    /**
     * These fields are not final and the URLs below are built from them once at class load, so
     * reassigning DOMAIN_URL later leaves them unchanged. The system property domain.url, when
     * set, points both domains at another server (a test or start run sets it).
     */
    public static String DOMAIN_URL = System.getProperty("domain.url", "https://www.publisher.example/wp-content/uploads/");
    /**
     * DOMAIN_TDB reads the same property as DOMAIN_URL, and of the URLs below only
     * EDAILY_THUMB_NAIL_URL is built from it.
     */
    public static String DOMAIN_TDB = System.getProperty("domain.url", "https://www.publisher.example/wp-content/uploads/");
    public static String DOMAIN_QUAD = "http://vendor.example/Oldagehome/wp-content/uploads/news_test/";

    public static String topNewsUrl = DOMAIN_URL + "latest_news.php";
    public static String MAGAZINE_ARCHIVES = DOMAIN_URL + "magazine.php";
    public static String ASK_A_QUESTION = DOMAIN_URL + "aska_question.php";
    /**
     * NEWS_URL and the two edaily links below are fixed strings that the domain.url property does
     * not change.
     */
    public static String NEWS_URL = "https://www.publisher.example/?p=";

    public static String LOGIN_URL = DOMAIN_URL + "check_login.php";

    public static String FORGOT_PASSWORD = DOMAIN_URL + "forgot_password.php";

    public static String FULL_MAGAZINE_URL = DOMAIN_URL + "dollar_images.php";

    public static String FEEDBACK_URL = DOMAIN_URL + "feedback.php";

    public static String EDIT_PROFILE_URL = DOMAIN_URL + "edit_user_info.php";

    public static String CHANGE_PASSWORD_URL = DOMAIN_URL + "change_password.php";
    public static String SUBSCRIBE_URL = DOMAIN_URL + "add_subscribe.php";
    public static String QUESTIONS_URL = DOMAIN_URL + "get_quests.php";

    /**
     * Ends with id= so that callers append a news id, as the push receiver does.
     */
    public static String NEWS_FULL_VIEW_URL = DOMAIN_URL + "fullcontent.php?id=";
    public static String LOAD_MORE_LATEST_NEWS_URL = DOMAIN_URL + "loadmore_latestnews.php";
    public static String PRINT_MAGAZINE_URL = DOMAIN_URL + "magazine_print.php";
    public static String DISPATCH_NOTIFICATION_URL = DOMAIN_URL + "dispatch_notification.php";

    public static String RATE_STORY_URL = DOMAIN_URL + "rate_fullstory.php";
    
    public static String MANAGE_NOTIFICATIONS = DOMAIN_URL + "notification_settings.php";
    
    public static String EDAILY_THUMB_NAIL_URL = DOMAIN_TDB + "edaily.jpg";
    
    public static String edaily = "https://www.publisher.example/wp-content/uploads/2015/02/04February2015_Daily-Mailer.pdf";
    
    public static String EDAILY_URL = "https://www.publisher.example/wp-content/themes/legatus-theme/edaily.php";
    
}
