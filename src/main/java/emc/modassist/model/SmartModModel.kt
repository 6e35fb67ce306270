/*
 * Process-wide mutable state is shared by any code that reads or writes this singleton object.
 * Nothing here synchronizes access or resets values. The nullable fields start out non-null, so a
 * null appears only if some caller assigns one.
 */
package emc.modassist.model

import org.json.JSONArray

object SmartModModel {

    // This is data used by all of the app
    var newFileName = ""
    var newUserId: String? = ""
    var newStoreCookie: String? = ""
    /**
     * Each JSONArray field starts as its own separate empty instance, not one shared array.
     */
    var jsnStr: JSONArray? = JSONArray()
    var jsnStrPolicy: JSONArray? = JSONArray()
    var jsnStrXRM: JSONArray? = JSONArray()
    var newNetworkPassword: String? = ""
    var newNetworkUserId: String? = ""
    var newAgentPassWord: String? = ""
    var newAgentUserId: String? = ""
    var newAgentCode: String? = ""
    var newAgentDept: String? = ""
    var newUserType: String? = ""
    var savedExpMod = ""
    var saveType: String? = ""
    var newData = false
    var runSave = false
    var newCookieFlag = false
    var newImported = false
    var viewPortraitFlag = false
    var viewPortraitFlag360dp = false
    var viewIs10InchFlag800dp = false
    var viewIs7InchFlag600dp = false
    var viewHeightIsLong = false
    var loginSuccessful = false
    var eulaAccepted = false
    var preferencesRetrieved = false
    var caveatDisplayed = false
    var newVersionDisplay = 1
    var newLimited = false
    var transferError: String? = ""
    var timeStamp: Long? = 0L
    var userAgent: String? = ""

    /**
     * This fixed list holds 17 entries, each a letter code, a hyphen and a name, with the letters
     * ascending but skipping some. The val fixes only the array reference, so its elements can
     * still be reassigned.
     */
    val branches: Array<CharSequence> = arrayOf(
            "A-DES MOINES",
            "B-OMAHA",
            "C-MINNEAPOLIS",
            "D-MILWAUKEE",
            "E-LANSING",
            "G-PROVIDENCE",
            "H-JACKSON",
            "I-DALLAS",
            "J-PHOENIX",
            "K-KANSAS CITY",
            "L-WICHITA",
            "M-CHICAGO",
            "P-BISMARCK",
            "S-BIRMINGHAM",
            "T-CINCINNATI",
            "W-DENVER",
            "X-CHARLOTTE"
    )
}
