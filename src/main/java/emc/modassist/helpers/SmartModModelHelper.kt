/*
 * Exposes a set of stored settings (EULA acceptance, login and agent credentials, cookies, JSON
 * arrays, screen-size flags, save details) as plain getters and setters on an activity. Each
 * public accessor hands the call to the presenter together with the interactor, which was built
 * around that same presenter, and returns whatever the presenter returns. The class also
 * implements ISmartModModelHelperPresenter, and each of its one-argument get overrides returns its
 * argument unchanged. Both collaborators are created in property initializers, so they exist as
 * soon as an instance is constructed, before any activity lifecycle callback.
 */
package emc.modassist.helpers

import androidx.appcompat.app.AppCompatActivity

import emc.modassist.helpers.interactors.SmartModModelHelperInterActor
import emc.modassist.helpers.presenters.ISmartModModelHelperPresenter
import emc.modassist.helpers.presenters.SmartModModelHelperPresenter

import org.json.JSONArray

@Suppress("UNUSED_PARAMETER")
class SmartModModelHelper : AppCompatActivity(), ISmartModModelHelperPresenter {

    /**
     * The presenter receives this instance as its ISmartModModelHelperPresenter while the object
     * is still being constructed, at a point where interActor has not been assigned yet.
     */
    private var presenter =
        SmartModModelHelperPresenter(this)
    /**
     * Property initializers run in declaration order, so presenter must stay above this line.
     */
    private var interActor =
        SmartModModelHelperInterActor(presenter)

    /**
     * Like every accessor in this class, this adds no logic of its own; the result comes entirely
     * from the presenter working with the interactor.
     */
    fun getAcceptEula(): Boolean {
        return presenter.getAcceptEula(interActor)
    }
    /**
     * The getBranches override below returns the same array reference it receives, so no copy is
     * made at that step.
     */
    fun getBranches(): Array<CharSequence> {
        return presenter.getBranches(interActor)
    }
    fun getCaveatDisplayFlag(): Boolean {
        return presenter.getCaveatDisplayFlag(interActor)
    }
    fun getIfImported(): Boolean {
        return presenter.getIfImported(interActor)
    }
    /**
     * The return type is non-null even though setJSONStr accepts null; what a stored null turns
     * into is decided by the presenter and interactor, not here.
     */
    fun getJSONStr(): JSONArray {
        return presenter.getJSONStr(interActor)
    }
    fun getJSONStrPolicy(): JSONArray {
        return presenter.getJSONStrPolicy(interActor)
    }
    fun getJSONStrXRM(): JSONArray {
        return presenter.getJSONStrXRM(interActor)
    }
    fun getLimited(): Boolean {
        return presenter.getLimited(interActor)
    }
    fun getLoginStatus(): Boolean {
        return presenter.getLoginStatus(interActor)
    }
    fun getNewAgentCode(): String {
        return presenter.getNewAgentCode(interActor)
    }
    fun getNewAgentDept(): String {
        return presenter.getNewAgentDept(interActor)
    }
    fun getNewAgentUserId(): String {
        return presenter.getNewAgentUserId(interActor)
    }
    fun getNewAgentPassword(): String {
        return presenter.getNewAgentPassword(interActor)
    }
    fun getNewNetworkUserId(): String {
        return presenter.getNewNetworkUserId(interActor)
    }
    fun getNewNetworkPassword(): String {
        return presenter.getNewNetworkPassword(interActor)
    }
    fun getNewDataFlag(): Boolean {
        return presenter.getNewDataFlag(interActor)
    }
    fun getNewCookieFlag(): Boolean {
        return presenter.getNewCookieFlag(interActor)
    }
    fun getNewStoreCookie(): String {
        return presenter.getNewStoreCookie(interActor)
    }
    /**
     * StateSelect.run writes this value through setNewVersionDisplay, for example 22 when item 2
     * is chosen.
     */
    fun getNewVersionDisplay(): Int {
        return presenter.getNewVersionDisplay(interActor)
    }
    /**
     * Calls the presenter's getPreferences rather than a method named getPreferencesFlag; the
     * matching override in this class is getPreferences(Boolean).
     */
    fun getPreferencesFlag(): Boolean {
        return presenter.getPreferences(interActor)
    }
    /**
     * The result keeps the element order set by the getScreenSizes override below.
     */
    fun getScreenSizes(): Array<Boolean> {
        // Unlike the single-flag getters, this returns an array, and the override below builds
        // that array from five separate flags.
        return presenter.getScreenSizes(interActor)
    }
    fun getSavedExpMod(): String {
        return presenter.getSavedExpMod(interActor)
    }
    /**
     * No setter in this class shares this name; setNewFileName is the only file-name setter here.
     */
    fun getSavedFileName(): String {
        return presenter.getSavedFileName(interActor)
    }
    /**
     * StateSelect.run uses this result to pick its target screen: true opens MainView, false keeps
     * MainViewLand.
     */
    fun getViewPortraitFlag(): Boolean {
        return presenter.getViewPortraitFlag(interActor)
    }
    fun getViewPortraitFlag360dp(): Boolean {
        return presenter.getViewPortraitFlag360dp(interActor)
    }
    fun getUserAgent(): String {
        return presenter.getUserAgent(interActor)
    }
    fun getUserType(): String {
        return presenter.getUserType(interActor)
    }
    fun getSaveType(): String {
        return presenter.getSaveType(interActor)
    }
    /**
     * Like the other setters, this forwards the value together with the interactor and returns
     * nothing, so whether and how it is stored is decided by the presenter.
     */
    fun setAcceptEula(eulaHasBeenAccepted: Boolean) {
        presenter.setAcceptEula(interActor, eulaHasBeenAccepted)
    }
    fun setIfImported(imported: Boolean) {
        presenter.setIfImported(interActor, imported)
    }
    fun setNewLimited(limited: Boolean) {
        presenter.setNewLimited(interActor, limited)
    }
    /**
     * StateSelect.run calls this with the code mapped from the chosen item; for example, item 3
     * stores 36, and an item outside 1..11 stores 1. Item 1 maps to 41 and never reaches this
     * call.
     */
    fun setNewVersionDisplay(newVersionDisplay: Int) {
        presenter.setNewVersionDisplay(interActor, newVersionDisplay)
    }
    fun setNewAgentUserId(newAgentUserId: String) {
        presenter.setNewAgentUserId(interActor, newAgentUserId)
    }
    fun setNewAgentPassword(newAgentPassword: String) {
        presenter.setNewAgentPassword(interActor, newAgentPassword)
    }
    fun setNewNetworkUserId(newNetworkUserId: String) {
        presenter.setNewNetworkUserId(interActor, newNetworkUserId)
    }
    fun setNewNetworkPassword(newNetworkPassword: String) {
        presenter.setNewNetworkPassword(interActor, newNetworkPassword)
    }
    fun setNewAgentCode(newAgentCode: String) {
        presenter.setNewAgentCode(interActor, newAgentCode)
    }
    fun setNewAgentDept(newAgentDept: String) {
        presenter.setNewAgentDept(interActor, newAgentDept)
    }
    fun setNewLoginStatus(newLoginStatus: Boolean) {
        presenter.setNewLoginStatus(interActor, newLoginStatus)
    }
    fun setNewCookieFlag(newCookieFlag: Boolean) {
        presenter.setNewCookieFlag(interActor, newCookieFlag)
    }
    fun setNewStoreCookie(newStoreCookie: String) {
        presenter.setNewStoreCookie(interActor, newStoreCookie)
    }
    fun setSavedExpMod(savedExpMod: String) {
        presenter.setSavedExpMod(interActor, savedExpMod)
    }
    /**
     * Null is accepted here and passed on unchanged, and the same holds for the two JSON setters
     * below.
     */
    fun setJSONStr(savedJSONStr: JSONArray?) {
        presenter.setJSONStr(interActor, savedJSONStr)
    }
    fun setJSONStrPolicy(savedJSONStrPolicy: JSONArray?) {
        presenter.setJSONStrPolicy(interActor, savedJSONStrPolicy)
    }
    fun setJSONStrXRM(savedJSONStrXRM: JSONArray?) {
        presenter.setJSONStrXRM(interActor, savedJSONStrXRM)
    }
    fun setUserAgent(userAgent: String) {
        presenter.setUserAgent(interActor, userAgent)
    }
    fun setPreferencesFlag(flag: Boolean) {
        presenter.setPreferencesFlag(interActor, flag)
    }
    /**
     * No getter named getNewUserId exists in this class; the agent and network user ids have their
     * own setters above.
     */
    fun setNewUserId(userId: String) {
        presenter.setNewUserId(interActor, userId)
    }
    fun setUserType(userType: String) {
        presenter.setUserType(interActor, userType)
    }
    fun setNewFileName(newFileName: String) {
        presenter.setNewFileName(interActor, newFileName)
    }
    fun setNewDataFlag(newDataFlag: Boolean) {
        presenter.setNewDataFlag(interActor, newDataFlag)
    }
    fun setCaveatDisplayFlag(caveatDisplayFlag: Boolean) {
        presenter.setCaveatDisplayFlag(interActor, caveatDisplayFlag)
    }
    /**
     * This value is write-only from this class, because no matching getter exists here.
     */
    fun setRunSave(runSave: Boolean) {
        presenter.setRunSave(interActor, runSave)
    }
    fun setSaveType(saveType: String) {
        presenter.setSaveType(interActor, saveType)
    }
    fun setTimeStamp(currentTime: Long) {
        presenter.setTimeStamp(interActor, currentTime)
    }
    fun setViewPortraitFlag(flag : Boolean) {
        presenter.setViewPortraitFlag(interActor, flag)
    }
    /**
     * setViewHeightIsLong, setViewIs7InchFlag600dp and setViewIs10InchFlag800dp have no
     * single-value getter here. In this class, only the getScreenSizes override has parameters for
     * long height, 600dp and 800dp.
     */
    fun setViewHeightIsLong(flag : Boolean) {
        presenter.setViewHeightIsLong(interActor, flag)
    }
    fun setViewPortraitFlag360dp(flag : Boolean) {
        presenter.setViewPortraitFlag360dp(interActor, flag)
    }
    fun setViewIs7InchFlag600dp(flag : Boolean) {
        presenter.setViewIs7InchFlag600dp(interActor, flag)
    }
    fun setViewIs10InchFlag800dp(flag : Boolean) {
        presenter.setViewIs10InchFlag800dp(interActor, flag)
    }

/**
 * Forwards the error text unchanged; this class adds no formatting or validation.
 */
fun setTransferError(transferError: String) {
    presenter.setTransferError(interActor, transferError)
}


    /**
     * The array order is the parameter order: portrait, 360dp, longHeight, 600dp, 800dp. Callers
     * index by position, so keep this order stable.
     */
    override fun getScreenSizes(
        portraitFlag: Boolean, flag360dp: Boolean,
        longHeight: Boolean, flag600dp: Boolean, flag800dp: Boolean
    ): Array<Boolean> {
        // Example: portrait true, 360dp true, longHeight false, 600dp false and 800dp false give
        // [true, true, false, false, false], so index 2 is the long-height flag.
        return arrayOf(portraitFlag, flag360dp, longHeight, flag600dp, flag800dp)
    }

    /**
     * The overrides from here down are identity functions: each returns exactly the value it is
     * given, with no default, conversion or copy.
     */
    override fun getAcceptEula(retrievedAcceptEula: Boolean): Boolean {
        return retrievedAcceptEula
    }
    override fun getBranches(retrievedBranches: Array<CharSequence>): Array<CharSequence> {
        return retrievedBranches
    }
    override fun getCaveatDisplayFlag(retrievedCaveatDisplayFlag: Boolean): Boolean {
        return retrievedCaveatDisplayFlag
    }
    override fun getIfImported(retrievedImported: Boolean): Boolean {
        return retrievedImported
    }
    override fun getJSONStr(retrievedJSONStr: JSONArray): JSONArray {
        return retrievedJSONStr
    }
    override fun getJSONStrPolicy(retrievedJSONStrPolicy: JSONArray): JSONArray {
        return retrievedJSONStrPolicy
    }
    override fun getJSONStrXRM(retrievedJSONStrXRM: JSONArray): JSONArray {
        return retrievedJSONStrXRM
    }
    override fun getLimited(retrievedLimited: Boolean): Boolean {
        return retrievedLimited
    }
    override fun getLoginStatus(retrievedLoginStatus: Boolean): Boolean {
        return retrievedLoginStatus
    }
    override fun getNewAgentCode(retrievedAgentCode: String): String {
        return retrievedAgentCode
    }
    override fun getNewAgentDept(retrievedAgentDept: String): String {
        return retrievedAgentDept
    }
    override fun getNewAgentPassword(retrievedAgentPassword: String): String {
        return retrievedAgentPassword
    }
    override fun getNewAgentUserId(retrievedAgentUserId: String): String {
        return retrievedAgentUserId
    }
    override fun getNewCookieFlag(retrievedNewCookieFlag: Boolean): Boolean {
        return retrievedNewCookieFlag
    }
    override fun getNewDataFlag(retrievedNewDataFlag: Boolean): Boolean {
        return retrievedNewDataFlag
    }
    override fun getNewNetworkPassword(retrievedNetworkPassword: String): String {
        return retrievedNetworkPassword
    }
    override fun getNewNetworkUserId(retrievedNetworkUserId: String): String {
        return retrievedNetworkUserId
    }
    override fun getNewStoreCookie(retrievedNewStoreCookie: String): String {
        return retrievedNewStoreCookie
    }
    override fun getNewVersionDisplay(retrievedNewVersionDisplay: Int): Int {
        return retrievedNewVersionDisplay
    }
    override fun getPreferences(retrievedPreferences: Boolean): Boolean {
        return retrievedPreferences
    }
    override fun getSaveType(retrievedSaveType: String): String {
        return retrievedSaveType
    }
    override fun getSavedExpMod(retrievedSavedExpMod: String): String {
        return retrievedSavedExpMod
    }
    override fun getSavedFileName(retrievedSavedFileName: String): String {
        return retrievedSavedFileName
    }
    override fun getTransferError(retrievedTransferError: String): String {
        return retrievedTransferError
    }
    override fun getUserAgent(retrievedUserAgent: String): String {
        return retrievedUserAgent
    }
    override fun getUserType(retrievedUserType: String): String {
        return retrievedUserType
    }
    override fun getViewPortraitFlag(retrievedViewPortraitFlag: Boolean): Boolean {
        return retrievedViewPortraitFlag
    }
    /**
     * Portrait and 360dp are the only screen flags with single-value overrides; the others are
     * returned only through the getScreenSizes array.
     */
    override fun getViewPortraitFlag360dp(retrievedViewPortraitFlag360dp: Boolean): Boolean {
        return retrievedViewPortraitFlag360dp
    }
}
