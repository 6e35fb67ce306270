/*
 * Sits between a view and a SmartModModelHelperInterActor. It holds only the view it is built with
 * and no interactor, so every getter and setter takes the interactor to act on as its first
 * argument. Each getter reads one interactor property at call time and returns it. Each setter
 * calls the interactor's setter of the same name and returns nothing. In the other direction, each
 * callback passes its retrieved value to one view method and returns whatever the view returns, so
 * the view decides what the interactor-side caller gets back. No values are cached between calls,
 * so a read reflects whatever the interactor's property yields at that moment.
 */
package emc.modassist.helpers.presenters

import emc.modassist.helpers.interactors.ISmartModModelHelperInterActorCallBack
import emc.modassist.helpers.interactors.SmartModModelHelperInterActor

import org.json.JSONArray

// Forwards reads and writes to the interactor and relays the interactor's callbacks to the view

class SmartModModelHelperPresenter(private val mView: ISmartModModelHelperPresenter) : ISmartModModelHelperInterActorCallBack {
 
    /*
        region Getters
    */
    fun getAcceptEula(interActor: SmartModModelHelperInterActor): Boolean {
        // return
        return interActor.acceptEula
    }

    /**
     * Reads the property on each call with no copy kept here, so switching to a different
     * interactor argument immediately gives that interactor's value.
     */
    fun getCaveatDisplayFlag(interActor: SmartModModelHelperInterActor): Boolean {
        // return
        return interActor.caveatDisplayFlag
    }

    /**
     * This getter and the six after it return the interactor's agent, network and cookie Strings
     * exactly as the properties give them. No trimming, blank check or null check is done here, so
     * an empty string reaches the caller unchanged.
     */
    fun getNewAgentCode(interActor: SmartModModelHelperInterActor): String {
        // return
        return interActor.newAgentCode
    }

    fun getNewAgentUserId(interActor: SmartModModelHelperInterActor): String {
        // return
        return interActor.newAgentUserId
    }

    fun getNewAgentPassword(interActor: SmartModModelHelperInterActor): String {
        // return
        return interActor.newAgentPassword
    }

    fun getNewNetworkUserId(interActor: SmartModModelHelperInterActor): String {
        // return
        return interActor.newNetworkUserId
    }

    fun getNewNetworkPassword(interActor: SmartModModelHelperInterActor): String {
        // return
        return interActor.newNetworkPassword
    }

    fun getNewAgentDept(interActor: SmartModModelHelperInterActor): String {
        // return
        return interActor.newAgentDept
    }

    fun getNewStoreCookie(interActor: SmartModModelHelperInterActor): String {
        // return
        return interActor.newStoreCookie
    }

    /**
     * Returns whatever array the branches property yields and makes no copy of its own, so element
     * changes made by the caller act on that same array.
     */
    fun getBranches(interActor: SmartModModelHelperInterActor): Array<CharSequence> {
        // return
        return interActor.branches
    }

    fun getPreferences(interActor: SmartModModelHelperInterActor): Boolean {
        // return
        return interActor.preferences
    }

    fun getSavedExpMod(interActor: SmartModModelHelperInterActor): String {
        // return
        return interActor.savedExpMod
    }

    fun getSavedFileName(interActor: SmartModModelHelperInterActor): String {
        // return
        return interActor.savedFileName
    }

    fun getLimited(interActor: SmartModModelHelperInterActor): Boolean {
        // return
        return interActor.limited
    }

    fun getLoginStatus(interActor: SmartModModelHelperInterActor): Boolean {
        // return
        return interActor.loginStatus
    }

    /**
     * The Int is returned as the interactor holds it, with no range check here, so zero or
     * negative values pass straight through.
     */
    fun getNewVersionDisplay(interActor: SmartModModelHelperInterActor): Int {
        // return
        return interActor.newVersionDisplay
    }

    /**
     * This method neither builds nor reorders the array; it returns what screenSizes yields. The
     * five layout flags are written one at a time through the setView setters further down.
     */
    fun getScreenSizes(interActor: SmartModModelHelperInterActor): Array<Boolean> {
        // return
        return interActor.screenSizes
    }

    fun getUserType(interActor: SmartModModelHelperInterActor): String {
        // return
        return interActor.userType
    }

    fun getUserAgent(interActor: SmartModModelHelperInterActor): String {
        // return
        return interActor.userAgent
    }

    fun getSaveType(interActor: SmartModModelHelperInterActor): String {
        // return
        return interActor.saveType
    }

    fun getNewCookieFlag(interActor: SmartModModelHelperInterActor): Boolean {
        // return
        return interActor.newCookieFlag
    }

    fun getNewDataFlag(interActor: SmartModModelHelperInterActor): Boolean {
        // return
        return interActor.newDataFlag
    }

    fun getViewPortraitFlag(interActor: SmartModModelHelperInterActor): Boolean {
        // return
        return interActor.viewPortraitFlag
    }

    fun getViewPortraitFlag360dp(interActor: SmartModModelHelperInterActor): Boolean {
        // return
        return interActor.viewPortraitFlag360dp
    }

    /**
     * Like the other Boolean getters, this has no default or fallback; the result is whatever the
     * interactor's property evaluates to.
     */
    fun getIfImported(interActor: SmartModModelHelperInterActor): Boolean {
        // return
        return interActor.ifImported
    }

    /**
     * This and the next two JSON getters return the JSONArray object the property hands out, not a
     * copy made here, so calling put on the result changes that object.
     */
    fun getJSONStr(interActor: SmartModModelHelperInterActor): JSONArray {
        // return
        return interActor.jSONStr
    }

    fun getJSONStrPolicy(interActor: SmartModModelHelperInterActor): JSONArray {
        // return
        return interActor.jSONStrPolicy
    }

    fun getJSONStrXRM(interActor: SmartModModelHelperInterActor): JSONArray {
        // return
        return interActor.jSONStrXRM
    }
    // endregion

    //region Setters
    fun setAcceptEula(interActor: SmartModModelHelperInterActor, acceptEula: Boolean) {
        // Each setter forwards its one argument untouched to the interactor method of the same
        // name and returns Unit. Any validation or persistence belongs to the interactor.
        interActor.setAcceptEula(acceptEula)
    }

    fun setCaveatDisplayFlag(interActor: SmartModModelHelperInterActor, caveatDisplayFlag: Boolean) {
        interActor.setCaveatDisplayFlag(caveatDisplayFlag)
    }

    fun setNewNetworkUserId(interActor: SmartModModelHelperInterActor, userId: String) {
        // The userId is forwarded as given; empty or blank input is not rejected here.
        interActor.setNewNetworkUserId(userId)
    }

    fun setNewNetworkPassword(interActor: SmartModModelHelperInterActor, password: String) {
        // The password arrives as a plain String and is forwarded without any transformation in
        // this class.
        interActor.setNewNetworkPassword(password)
    }

    fun setNewAgentUserId(interActor: SmartModModelHelperInterActor, userId: String) {
        interActor.setNewAgentUserId(userId)
    }

    fun setNewAgentPassword(interActor: SmartModModelHelperInterActor, password: String) {
        interActor.setNewAgentPassword(password)
    }

    fun setNewAgentCode(interActor: SmartModModelHelperInterActor, agentCode: String) {
        interActor.setNewAgentCode(agentCode)
    }

    fun setNewAgentDept(interActor: SmartModModelHelperInterActor, dept: String) {
        interActor.setNewAgentDept(dept)
    }

    fun setNewLoginStatus(interActor: SmartModModelHelperInterActor, loginStatus: Boolean) {
        // Writes go through setNewLoginStatus, while reads in this class use the loginStatus
        // property via getLoginStatus.
        interActor.setNewLoginStatus(loginStatus)
    }

    fun setNewStoreCookie(interActor: SmartModModelHelperInterActor, storeCookie: String) {
        interActor.setNewStoreCookie(storeCookie)
    }

    fun setNewUserId(interActor: SmartModModelHelperInterActor, userId: String) {
        // This is distinct from setNewAgentUserId and setNewNetworkUserId, which call separate
        // interactor setters. This class has no getter that reads a value back under this name.
        interActor.setNewUserId(userId)
    }

    fun setJSONStr(interActor: SmartModModelHelperInterActor, savedJSONStr: JSONArray?) {
        // The argument is nullable and null is forwarded as-is with no null check, while
        // getJSONStr is typed to return a non-null JSONArray.
        interActor.setJSONStr(savedJSONStr)
    }

    fun setJSONStrPolicy(interActor: SmartModModelHelperInterActor, savedJSONStrPolicy: JSONArray?) {
        // This follows the same nullable pass-through as setJSONStr, for the policy array.
        interActor.setJSONStrPolicy(savedJSONStrPolicy)
    }

    fun setJSONStrXRM(interActor: SmartModModelHelperInterActor, savedJSONStrXRM: JSONArray?) {
        // This follows the same nullable pass-through as setJSONStr, for the XRM array.
        interActor.setJSONStrXRM(savedJSONStrXRM)
    }

    fun setPreferencesFlag(interActor: SmartModModelHelperInterActor, flag: Boolean) {
        interActor.setPreferencesFlag(flag)
    }

    fun setSavedExpMod(interActor: SmartModModelHelperInterActor, experienceMod: String) {
        interActor.setSavedExpMod(experienceMod)
    }

    fun setNewCookieFlag(interActor: SmartModModelHelperInterActor, cookieFlag: Boolean) {
        interActor.setNewCookieFlag(cookieFlag)
    }

    fun setNewLimited(interActor: SmartModModelHelperInterActor, limited: Boolean) {
        interActor.setNewLimited(limited)
    }

    fun setNewDataFlag(interActor: SmartModModelHelperInterActor, newDataFlag: Boolean) {
        interActor.setNewDataFlag(newDataFlag)
    }

    fun setNewVersionDisplay(interActor: SmartModModelHelperInterActor, newVersionDisplay: Int) {
        // The Int is forwarded without bounds checking; for example, both 0 and -1 reach the
        // interactor unchanged.
        interActor.setNewVersionDisplay(newVersionDisplay)
    }

    fun setNewFileName(interActor: SmartModModelHelperInterActor, fileName: String) {
        interActor.setNewFileName(fileName)
    }

    fun setIfImported(interActor: SmartModModelHelperInterActor, imported: Boolean) {
        interActor.setIfImported(imported)
    }

    fun setRunSave(interActor: SmartModModelHelperInterActor, runSave: Boolean) {
        // This class offers no getter for the run-save flag; it is only forwarded.
        interActor.setRunSave(runSave)
    }

    fun setSaveType(interActor: SmartModModelHelperInterActor, saveType: String) {
        interActor.setSaveType(saveType)
    }

    fun setTimeStamp(interActor: SmartModModelHelperInterActor, currentTime: Long) {
        // The Long is supplied by the caller and passed through unchanged; this method does not
        // read the clock itself.
        interActor.setTimeStamp(currentTime)
    }

    fun setUserType(interActor: SmartModModelHelperInterActor, userType: String) {
        interActor.setUserType(userType)
    }

    fun setUserAgent(interActor: SmartModModelHelperInterActor, userAgent: String) {
        interActor.setUserAgent(userAgent)
    }

    fun setViewPortraitFlag(interActor: SmartModModelHelperInterActor, flag: Boolean) {
        interActor.setViewPortraitFlag(flag)
    }

    fun setViewHeightIsLong(interActor: SmartModModelHelperInterActor, flag: Boolean) {
        // This class has no single-flag getter for the long-height, 600dp or 800dp flags. Of the
        // five layout flags, only the portrait and 360dp ones have a getter.
        interActor.setViewHeightIsLong(flag)
    }

    fun setViewPortraitFlag360dp(interActor: SmartModModelHelperInterActor, flag: Boolean) {
        interActor.setViewPortraitFlag360dp(flag)
    }

    fun setViewIs7InchFlag600dp(interActor: SmartModModelHelperInterActor, flag: Boolean) {
        interActor.setViewIs7InchFlag600dp(flag)
    }

    fun setViewIs10InchFlag800dp(interActor: SmartModModelHelperInterActor, flag: Boolean) {
        interActor.setViewIs10InchFlag800dp(flag)
    }

    fun setTransferError(interActor: SmartModModelHelperInterActor, transferError: String) {
        // The presenter has a setter for the transfer error but no getter. The view receives it
        // only through the getCurrentTransferError callback.
        interActor.setTransferError(transferError)
    }

    // endregion

    // region CallBacks
    override fun getAcceptEula(retrievedAcceptEula: Boolean): Boolean {
        // return
        return mView.getAcceptEula(retrievedAcceptEula)
    }

    /**
     * Callback names differ from the view methods they call. For example, getCurrentAgentCode goes
     * to mView.getNewAgentCode and getEMCBranches goes to getBranches, so a rename has to update
     * both sides. The retrieved value reaches the caller only if the view's implementation returns
     * it.
     */
    override fun getCurrentAgentCode(retrievedAgentCode: String): String {
        // return
        return mView.getNewAgentCode(retrievedAgentCode)
    }

    override fun getCurrentAgentUserId(retrievedAgentUserId: String): String {
        // return
        return mView.getNewAgentUserId(retrievedAgentUserId)
    }

    override fun getCurrentAgentPassword(retrievedAgentPassword: String): String {
        // return
        return mView.getNewAgentPassword(retrievedAgentPassword)
    }

    override fun getCurrentNetworkUserId(retrievedNetworkUserId: String): String {
        // return
        return mView.getNewNetworkUserId(retrievedNetworkUserId)
    }

    override fun getCurrentNetworkPassword(retrievedNetworkPassword: String): String {
        // return
        return mView.getNewNetworkPassword(retrievedNetworkPassword)
    }

    override fun getCurrentAgentDept(retrievedAgentDept: String): String {
        // return
        return mView.getNewAgentDept(retrievedAgentDept)
    }

    override fun getCurrentLimited(retrievedLimited: Boolean): Boolean {
        // return
        return mView.getLimited(retrievedLimited)
    }

    override fun getCurrentLoginStatus(retrievedLoginStatus: Boolean): Boolean {
        // return
        return mView.getLoginStatus(retrievedLoginStatus)
    }

    /**
     * The version-display Int is handed to the view unchanged, and the view's return value becomes
     * the result.
     */
    override fun getCurrentNewVersionDisplay(retrievedNewVersionDisplay: Int): Int {
        // return
        return mView.getNewVersionDisplay(retrievedNewVersionDisplay)
    }

    /**
     * The five flags are forwarded in the order they arrive: portrait, 360dp, long height, 600dp,
     * 800dp. Swapping any two arguments here would give the view the wrong flag with no compile
     * error, since all are Boolean.
     */
    override fun getCurrentScreenSizes(portraitFlag: Boolean, flag360dp: Boolean, longHeight: Boolean, flag600dp: Boolean, flag800dp: Boolean): Array<Boolean> {
        // return
        return mView.getScreenSizes(portraitFlag, flag360dp, longHeight, flag600dp, flag800dp)
    }

    override fun getCurrentSavedExpMod(retrievedSavedExpMod: String): String {
        // return
        return mView.getSavedExpMod(retrievedSavedExpMod)
    }

    override fun getCurrentSavedFileName(retrievedSavedFileName: String): String {
        // return
        return mView.getSavedFileName(retrievedSavedFileName)
    }

    override fun getCurrentUserType(retrievedUserType: String): String {
        // return
        return mView.getUserType(retrievedUserType)
    }

    override fun getCurrentUserAgent(retrievedUserAgent: String): String {
        // return
        return mView.getUserAgent(retrievedUserAgent)
    }

    override fun getCurrentSaveType(retrievedSaveType: String): String {
        // return
        return mView.getSaveType(retrievedSaveType)
    }

    override fun getCurrentNewCookieFlag(retrievedNewCookieFlag: Boolean): Boolean {
        // return
        return mView.getNewCookieFlag(retrievedNewCookieFlag)
    }

    override fun getCurrentNewStoreCookie(retrievedNewStoreCookie: String): String {
        // return
        return mView.getNewStoreCookie(retrievedNewStoreCookie)
    }

    /**
     * Like getAcceptEula, getPreferences, getIfImported, getEMCBranches and the three JSON
     * callbacks, this override has no Current prefix in its name, unlike the other callbacks.
     */
    override fun getCaveatDisplayFlag(retrievedCaveatDisplayFlag: Boolean): Boolean {
        // return
        return mView.getCaveatDisplayFlag(retrievedCaveatDisplayFlag)
    }

    override fun getCurrentNewDataFlag(retrievedNewDataFlag: Boolean): Boolean {
        // return
        return mView.getNewDataFlag(retrievedNewDataFlag)
    }

    override fun getCurrentViewPortraitFlag(retrievedViewPortraitFlag: Boolean): Boolean {
        // return
        return mView.getViewPortraitFlag(retrievedViewPortraitFlag)
    }

    override fun getCurrentViewPortraitFlag360dp(retrievedViewPortraitFlag360dp: Boolean): Boolean {
        // return
        return mView.getViewPortraitFlag360dp(retrievedViewPortraitFlag360dp)
    }

    /**
     * The branches array is passed to the view by reference, so element changes the view makes are
     * visible to the caller that supplied the array.
     */
    override fun getEMCBranches(retrievedBranches: Array<CharSequence>): Array<CharSequence> {
        // return
        return mView.getBranches(retrievedBranches)
    }

    override fun getPreferences(retrievedPreferences: Boolean): Boolean {
        // return
        return mView.getPreferences(retrievedPreferences)
    }

    override fun getIfImported(imported: Boolean): Boolean {
        // return
        return mView.getIfImported(imported)
    }

    /**
     * This and the next two callbacks take and return non-null JSONArray, unlike the nullable JSON
     * setters. The view receives the reference passed in, not a copy made here.
     */
    override fun getJSONStr(retrievedJSONArray: JSONArray): JSONArray {
        // return
        return mView.getJSONStr(retrievedJSONArray)
    }

    override fun getJSONStrPolicy(retrievedJSONArray: JSONArray): JSONArray {
        // return
        return mView.getJSONStrPolicy(retrievedJSONArray)
    }

    override fun getJSONStrXRM(retrievedJSONArray: JSONArray): JSONArray {
        // return
        return mView.getJSONStrXRM(retrievedJSONArray)
    }

    /**
     * This is the only path by which the transfer error reaches the view, because this class
     * exposes no getter for it.
     */
    override fun getCurrentTransferError(retrievedTransferError: String): String {
        // return
        return mView.getTransferError(retrievedTransferError)
    }

    // endregion
}
