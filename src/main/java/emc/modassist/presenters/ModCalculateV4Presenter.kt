/*
 * Hands the view's raw field strings to the interactor passed in on each call, without storing it.
 * Acting as that interactor's callback, it forwards the returned array of doubles unchanged to
 * mView.
 */
package emc.modassist.presenters

import emc.modassist.interactors.IModCalculateV4InterActorCallBack
import emc.modassist.interactors.ModCalculateV4InterActor

class ModCalculateV4Presenter(private val mView: IModCalcV4Presenter):IModCalculateV4InterActorCallBack {

    fun loadCalcArray(modCalculateV4InterActor: ModCalculateV4InterActor, fieldValueArray: Array<String>){
        modCalculateV4InterActor.loadCalcArray(fieldValueArray)
    }

    override fun returnCalcArray(returnedArray: Array<Double>) {
        mView.returnCalcArray(returnedArray)
    }

}
