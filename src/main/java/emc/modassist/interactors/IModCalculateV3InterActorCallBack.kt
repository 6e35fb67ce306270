/*
 * Receives the Double array ModCalculateV3InterActor builds, including expMod last.
 */
package emc.modassist.interactors

interface IModCalculateV3InterActorCallBack {
    fun returnCalcArray(returnedArray: Array<Double>)
}
