/*
 * Declares the view-side contract that the presenter calls when the interactor reports a stored
 * value. Each method receives the retrieved value and returns a value of the same type, and the
 * presenter hands that return value back to its own caller unchanged.
 */
package emc.modassist.helpers.presenters

import org.json.JSONArray

interface ISmartModModelHelperPresenter {

        fun getPreferences(retrievedPreferences: Boolean): Boolean
        fun getIfImported(retrievedImported: Boolean): Boolean
        fun getJSONStr(retrievedJSONStr: JSONArray): JSONArray
        fun getJSONStrPolicy(retrievedJSONStrPolicy: JSONArray): JSONArray
        fun getJSONStrXRM(retrievedJSONStrXRM: JSONArray): JSONArray
        fun getLoginStatus(retrievedLoginStatus: Boolean): Boolean
        fun getLimited(retrievedLimited: Boolean): Boolean

        fun getNewAgentCode(retrievedAgentCode: String): String
        fun getNewAgentUserId(retrievedAgentUserId: String): String
        fun getNewAgentPassword(retrievedAgentPassword: String): String
        fun getNewNetworkUserId(retrievedNetworkUserId: String): String
        fun getNewNetworkPassword(retrievedNetworkPassword: String): String
        fun getNewAgentDept(retrievedAgentDept: String): String
        fun getNewStoreCookie(retrievedNewStoreCookie: String): String
        fun getNewCookieFlag(retrievedNewCookieFlag: Boolean): Boolean

        /**
         * Arrays are mutable in Kotlin, so any change an implementer makes to this array's
         * elements is seen by every other holder of the same array.
         */
        fun getBranches(retrievedBranches: Array<CharSequence>): Array<CharSequence>

        fun getSavedExpMod(retrievedSavedExpMod: String): String
        fun getSavedFileName(retrievedSavedFileName: String): String
        fun getNewVersionDisplay(retrievedNewVersionDisplay: Int): Int

        /**
         * The parameters come in the order portrait, 360dp, long height, 600dp, 800dp, which is
         * the order the presenter passes them in. All five are Boolean, so a reordering compiles
         * and silently mismatches the flags.
         */
        fun getScreenSizes(portraitFlag: Boolean, flag360dp: Boolean, longHeight: Boolean, flag600dp: Boolean, flag800dp: Boolean): Array<Boolean>

        fun getUserType(retrievedUserType: String): String
        fun getUserAgent(retrievedUserAgent: String): String
        fun getSaveType(retrievedSaveType: String): String

        fun getAcceptEula(retrievedAcceptEula: Boolean): Boolean

        fun getNewDataFlag(retrievedNewDataFlag: Boolean): Boolean
        fun getTransferError(retrievedTransferError: String): String
        fun getCaveatDisplayFlag(retrievedCaveatDisplayFlag: Boolean): Boolean

        fun getViewPortraitFlag(retrievedViewPortraitFlag: Boolean): Boolean
        fun getViewPortraitFlag360dp(retrievedViewPortraitFlag360dp: Boolean): Boolean

}
