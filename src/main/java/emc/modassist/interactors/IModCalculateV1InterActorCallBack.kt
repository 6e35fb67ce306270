/*
 * Receives the Double array ModCalculateV1InterActor parses from field strings.
 */
package emc.modassist.interactors

interface IModCalculateV1InterActorCallBack {
    fun returnCalcArray(returnedArray: Array<Double>)
}
