/*
 * Receives the Double array ModCalculateV4InterActor parses from field strings.
 */
package emc.modassist.interactors

interface IModCalculateV4InterActorCallBack {
    fun returnCalcArray(returnedArray: Array<Double>)
}
