/*
 * Receives the Double array ModCalculateV5InterActor parses from field strings.
 */
package emc.modassist.interactors

interface IModCalculateV5InterActorCallBack {
    fun returnCalcArray(returnedArray: Array<Double>)
}
