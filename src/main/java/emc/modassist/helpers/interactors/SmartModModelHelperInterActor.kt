/*
 * Wraps the shared SmartModModel fields in getters and setters. Each getter reads its field at the
 * moment of access and hands it to the matching ISmartModModelHelperInterActorCallBack method,
 * whose return value becomes the result. Setters write straight to SmartModModel, which is reached
 * through its class name, so a value set through one instance is seen by reads through any other.
 * Where a getter unwraps with !!, its field must be set before that getter is read.
 */
package emc.modassist.helpers.interactors

import emc.modassist.model.SmartModModel
import org.json.JSONArray

/**
 * The callback is fixed at construction. Nothing is cached here, so repeated reads of a property
 * each go back to the model and the callback.
 */
class SmartModModelHelperInterActor(private val callBack: ISmartModModelHelperInterActorCallBack) {

    val acceptEula: Boolean
        get() = callBack.getAcceptEula(SmartModModel.eulaAccepted)

    /**
     * Throws NullPointerException while the model field is still null, for example before
     * setNewAgentCode has run. The same holds for every getter below that uses !!.
     */
    val newAgentCode: String
        get() = callBack.getCurrentAgentCode(SmartModModel.newAgentCode!!)

    val newAgentUserId: String
        get() = callBack.getCurrentAgentUserId(SmartModModel.newAgentUserId!!)

    val newAgentPassword: String
        get() = callBack.getCurrentAgentPassword(SmartModModel.newAgentPassWord!!)

    val newNetworkUserId: String
        get() = callBack.getCurrentNetworkUserId(SmartModModel.newNetworkUserId!!)

    val newNetworkPassword: String
        get() = callBack.getCurrentNetworkPassword(SmartModModel.newNetworkPassword!!)

    val newAgentDept: String
        get() = callBack.getCurrentAgentDept(SmartModModel.newAgentDept!!)

    val branches: Array<CharSequence>
        get() = callBack.getEMCBranches(SmartModModel.branches)

    val ifImported: Boolean
        get() = callBack.getIfImported(SmartModModel.newImported)

    val caveatDisplayFlag: Boolean
        get() = callBack.getCaveatDisplayFlag(SmartModModel.caveatDisplayed)

    val loginStatus: Boolean
        get() = callBack.getCurrentLoginStatus(SmartModModel.loginSuccessful)

    val limited: Boolean
        get() = callBack.getCurrentLimited(SmartModModel.newLimited)

    val preferences: Boolean
        get() = callBack.getPreferences(SmartModModel.preferencesRetrieved)

    val newDataFlag: Boolean
        get() = callBack.getCurrentNewDataFlag(SmartModModel.newData)

    val newCookieFlag: Boolean
        get() = callBack.getCurrentNewCookieFlag(SmartModModel.newCookieFlag)

    val viewPortraitFlag: Boolean
        get() = callBack.getCurrentViewPortraitFlag(SmartModModel.viewPortraitFlag)

    val viewPortraitFlag360dp: Boolean
        get() = callBack.getCurrentViewPortraitFlag360dp(SmartModModel.viewPortraitFlag360dp)

    val newStoreCookie: String
        get() = callBack.getCurrentNewStoreCookie(SmartModModel.newStoreCookie!!)

    val newVersionDisplay: Int
        get() = callBack.getCurrentNewVersionDisplay(SmartModModel.newVersionDisplay)

    val savedExpMod: String
        get() = callBack.getCurrentSavedExpMod(SmartModModel.savedExpMod)

    /**
     * Reads SmartModModel.newFileName, the field that setNewFileName writes.
     */
    val savedFileName: String
        get() = callBack.getCurrentSavedFileName(SmartModModel.newFileName)

    /**
     * Gathers five flags that are set separately by setViewPortraitFlag, setViewPortraitFlag360dp,
     * setViewHeightIsLong, setViewIs7InchFlag600dp and setViewIs10InchFlag800dp. All five should
     * be set before this is read, because otherwise values left in the shared model from an
     * earlier call are passed.
     */
    val screenSizes: Array<Boolean>
        get() = callBack.getCurrentScreenSizes(
            SmartModModel.viewPortraitFlag,
            SmartModModel.viewPortraitFlag360dp,
            SmartModModel.viewHeightIsLong,
            SmartModModel.viewIs7InchFlag600dp,
            SmartModModel.viewIs10InchFlag800dp
        )

    val userType: String
        get() = callBack.getCurrentUserType(SmartModModel.newUserType!!)

    val userAgent: String
        get() = callBack.getCurrentUserAgent(SmartModModel.userAgent!!)

    val saveType: String
        get() = callBack.getCurrentSaveType(SmartModModel.saveType!!)

    /**
     * Throws NullPointerException before any set and after setJSONStr(null). The same applies to
     * jSONStrPolicy and jSONStrXRM with their own setters.
     */
    val jSONStr: JSONArray
        get() = callBack.getJSONStr(SmartModModel.jsnStr!!)

    val jSONStrPolicy: JSONArray
        get() = callBack.getJSONStrPolicy(SmartModModel.jsnStrPolicy!!)

    val jSONStrXRM: JSONArray
        get() = callBack.getJSONStrXRM(SmartModModel.jsnStrXRM!!)

    /**
     * Setters assign the model field directly and never call the callback. The callback sees the
     * new value only on the next getter read.
     */
    fun setAcceptEula(eulaAccepted: Boolean) {
        SmartModModel.eulaAccepted = eulaAccepted
    }

    fun setCaveatDisplayFlag(caveatDisplayFlag: Boolean) {
        SmartModModel.caveatDisplayed = caveatDisplayFlag
    }

    fun setIfImported(imported: Boolean) {
        SmartModModel.newImported = imported
    }

    fun setNewAgentUserId(userId: String) {
        SmartModModel.newAgentUserId = userId
    }

    fun setNewAgentPassword(password: String) {
        // Writes the field named newAgentPassWord, which is the field the newAgentPassword getter
        // reads.
        SmartModModel.newAgentPassWord = password
    }

    fun setNewNetworkUserId(userId: String) {
        SmartModModel.newNetworkUserId = userId
    }

    fun setNewNetworkPassword(password: String) {
        SmartModModel.newNetworkPassword = password
    }

    fun setNewAgentCode(agentCode: String) {
        SmartModModel.newAgentCode = agentCode
    }

    fun setNewAgentDept(dept: String) {
        SmartModModel.newAgentDept = dept
    }

    fun setNewDataFlag(newDataFlag: Boolean) {
        SmartModModel.newData = newDataFlag
    }

    fun setNewLoginStatus(loginStatus: Boolean) {
        SmartModModel.loginSuccessful = loginStatus
    }

    fun setNewStoreCookie(storeCookie: String) {
        SmartModModel.newStoreCookie = storeCookie
    }

    fun setNewCookieFlag(cookieFlag: Boolean) {
        SmartModModel.newCookieFlag = cookieFlag
    }

    fun setNewFileName(fileName: String) {
        SmartModModel.newFileName = fileName
    }

    fun setNewLimited(limited: Boolean) {
        SmartModModel.newLimited = limited
    }

    fun setNewUserId(newUserId: String) {
        SmartModModel.newUserId = newUserId
    }

    /**
     * Null is accepted here, but the jSONStr getter unwraps with !!. The field must hold a
     * non-null array again before that getter is read.
     */
    fun setJSONStr(savedJSONStr: JSONArray?) {
        SmartModModel.jsnStr = savedJSONStr
    }

    fun setJSONStrPolicy(savedJSONStrPolicy: JSONArray?) {
        SmartModModel.jsnStrPolicy = savedJSONStrPolicy
    }

    fun setJSONStrXRM(savedJSONStrXRM: JSONArray?) {
        SmartModModel.jsnStrXRM = savedJSONStrXRM
    }

    /**
     * Stored as given with no range check; the getter passes it to the callback without
     * unwrapping.
     */
    fun setNewVersionDisplay(newVersionDisplay: Int) {
        SmartModModel.newVersionDisplay = newVersionDisplay
    }

    fun setSavedExpMod(experienceMod: String) {
        SmartModModel.savedExpMod = experienceMod
    }

    fun setPreferencesFlag(flag: Boolean) {
        SmartModModel.preferencesRetrieved = flag
    }

    fun setRunSave(runSave: Boolean) {
        SmartModModel.runSave = runSave
    }

    fun setSaveType(saveType: String) {
        SmartModModel.saveType = saveType
    }

    fun setTimeStamp(currentTime: Long) {
        SmartModModel.timeStamp = currentTime
    }

    fun setUserType(userType: String) {
        SmartModModel.newUserType = userType
    }

    fun setUserAgent(userAgent: String) {
        SmartModModel.userAgent = userAgent
    }

    fun setViewPortraitFlag(flag: Boolean) {
        SmartModModel.viewPortraitFlag = flag
    }

    /**
     * viewHeightIsLong has no getter of its own; it reaches callers only as the third argument
     * that screenSizes passes to the callback.
     */
    fun setViewHeightIsLong(flag: Boolean) {
        SmartModModel.viewHeightIsLong = flag
    }

    fun setViewPortraitFlag360dp(flag: Boolean) {
        SmartModModel.viewPortraitFlag360dp = flag
    }

    /**
     * Reaches callers only through screenSizes, as its fourth argument.
     */
    fun setViewIs7InchFlag600dp(flag: Boolean) {
        SmartModModel.viewIs7InchFlag600dp = flag
    }

    /**
     * Reaches callers only through screenSizes, as its fifth and last argument.
     */
    fun setViewIs10InchFlag800dp(flag: Boolean) {
        SmartModModel.viewIs10InchFlag800dp = flag
    }

    fun setTransferError(transferError: String) {
        SmartModModel.transferError = transferError
    }
}
