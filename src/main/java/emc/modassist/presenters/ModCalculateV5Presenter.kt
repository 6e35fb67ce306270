/*
 * Hands the view's raw field strings to the interactor passed in on each call, without storing it.
 * Acting as that interactor's callback, it forwards the returned array of doubles unchanged to
 * mView.
 */
package emc.modassist.presenters

import emc.modassist.interactors.IModCalculateV5InterActorCallBack
import emc.modassist.interactors.ModCalculateV5InterActor

class ModCalculateV5Presenter(private val mView: IModCalcV5Presenter):IModCalculateV5InterActorCallBack {

    fun loadCalcArray(modCalculateV5InterActor: ModCalculateV5InterActor, fieldValueArray: Array<String>){
        modCalculateV5InterActor.loadCalcArray(fieldValueArray)
    }

    override fun returnCalcArray(returnedArray: Array<Double>) {
        mView.returnCalcArray(returnedArray)
    }

}
