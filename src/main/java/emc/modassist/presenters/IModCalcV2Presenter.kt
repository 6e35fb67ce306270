/*
 * View-side callback through which the presenter delivers the computed array of doubles.
 */
package emc.modassist.presenters

interface IModCalcV2Presenter {
    fun returnCalcArray(returnedArray:Array<Double>)
}
