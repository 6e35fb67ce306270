/*
 * Defines the hook that SmartModModelHelperInterActor calls whenever one of its properties is
 * read. Each method receives the value just read from SmartModModel and returns what the property
 * yields, so an implementer can pass the value through unchanged or substitute another.
 */
package emc.modassist.helpers.interactors

import org.json.JSONArray

/**
 * Whatever a method returns becomes the interactor property's value directly, with no further
 * processing, and every read of the property calls the method again.
 */
interface ISmartModModelHelperInterActorCallBack {
    fun getAcceptEula(retrievedAcceptEula: Boolean): Boolean
    fun getCaveatDisplayFlag(retrievedCaveatDisplayFlag: Boolean): Boolean
    fun getIfImported(imported: Boolean): Boolean
    fun getPreferences(retrievedPreferences: Boolean): Boolean
    fun getCurrentLoginStatus(retrievedLoginStatus: Boolean): Boolean
    fun getCurrentLimited(retrievedLimited: Boolean): Boolean
    fun getCurrentNewDataFlag(retrievedNewDataFlag: Boolean): Boolean
    fun getCurrentNewCookieFlag(retrievedNewCookieFlag: Boolean): Boolean
    fun getCurrentViewPortraitFlag(retrievedViewPortraitFlag: Boolean): Boolean
    fun getCurrentViewPortraitFlag360dp(retrievedViewPortraitFlag360dp: Boolean): Boolean
    /**
     * The String and JSONArray parameters are non-null, so the interactor unwraps most of its
     * model fields with !! before calling these methods.
     */
    fun getCurrentAgentUserId(retrievedAgentUserId: String): String
    fun getCurrentAgentPassword(retrievedAgentPassword: String): String
    fun getCurrentAgentDept(retrievedAgentDept: String): String
    fun getCurrentNetworkUserId(retrievedNetworkUserId: String): String
    fun getCurrentNetworkPassword(retrievedNetworkPassword: String): String
    fun getCurrentAgentCode(retrievedAgentCode: String): String
    fun getCurrentNewStoreCookie(retrievedNewStoreCookie: String): String
    fun getCurrentNewVersionDisplay(retrievedNewVersionDisplay: Int): Int
    fun getCurrentSavedExpMod(retrievedSavedExpMod: String): String
    fun getCurrentSavedFileName(retrievedSavedFileName: String): String
    fun getCurrentUserType(retrievedUserType: String): String
    fun getCurrentUserAgent(retrievedUserAgent: String): String
    fun getCurrentSaveType(retrievedSaveType: String): String
    fun getJSONStr(retrievedJSONArray: JSONArray): JSONArray
    fun getJSONStrPolicy(retrievedJSONArray: JSONArray): JSONArray
    fun getJSONStrXRM(retrievedJSONArray: JSONArray): JSONArray
    fun getCurrentTransferError(retrievedTransferError: String): String
    fun getEMCBranches(retrievedBranches: Array<CharSequence>): Array<CharSequence>
    /**
     * The interactor's screenSizes property supplies the arguments in this fixed order: portrait,
     * 360dp, long height, 600dp, 800dp. The layout of the returned array is left to the
     * implementer.
     */
    fun getCurrentScreenSizes(
        portraitFlag: Boolean,
        flag360dp: Boolean,
        longHeight: Boolean,
        flag600dp: Boolean,
        flag800dp: Boolean
    ): Array<Boolean>
}
