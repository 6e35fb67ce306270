/*
 * Hands the view's raw field strings to the interactor passed in on each call, without storing it.
 * Acting as that interactor's callback, it forwards the returned array of doubles unchanged to
 * mView.
 */
package emc.modassist.presenters

import emc.modassist.interactors.IModCalculateV2InterActorCallBack
import emc.modassist.interactors.ModCalculateV2InterActor

class ModCalculateV2Presenter(private val mView: IModCalcV2Presenter):IModCalculateV2InterActorCallBack {

    fun loadCalcArray(modCalculateV2InterActor: ModCalculateV2InterActor, fieldValueArray: Array<String>){
        modCalculateV2InterActor.loadCalcArray(fieldValueArray)
    }

    override fun returnCalcArray(returnedArray: Array<Double>) {
        mView.returnCalcArray(returnedArray)
    }
}
