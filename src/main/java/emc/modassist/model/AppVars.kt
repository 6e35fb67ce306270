/*
 * Holds compile-time constants: an integer request code and base addresses whose final query
 * parameter is left empty here.
 */
package emc.modassist.model

object AppVars {

    const val REQUEST_WRITE_STORAGE = 112
    const val LINKS_URL = "https://www.insurer.example/mobileAppLinks.html?link=s8"
    const val DATA_URL = "https://www.insurer.example/app/mobidoc.asp?Category=MobApp&Service=MobApp-DataRetrieve&actioncd="
    const val DATA_URL_TEST_STAGE = "https://203.0.113.78/app/mobidoc.asp?Category=MobApp&Service=MobApp-DataRetrieve&actioncd="
}
