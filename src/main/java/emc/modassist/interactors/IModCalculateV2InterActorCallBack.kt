/*
 * Receives the Double array ModCalculateV2InterActor parses from field strings.
 */
package emc.modassist.interactors

interface IModCalculateV2InterActorCallBack {
    fun returnCalcArray(returnedArray: Array<Double>)
}
