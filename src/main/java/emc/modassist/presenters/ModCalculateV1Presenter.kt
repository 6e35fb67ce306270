/*
 * Hands the view's raw field strings to the interactor passed in on each call, without storing it.
 * Acting as that interactor's callback, it forwards the returned array of doubles unchanged to
 * mView.
 */
package emc.modassist.presenters

import emc.modassist.interactors.IModCalculateV1InterActorCallBack
import emc.modassist.interactors.ModCalculateV1InterActor

class ModCalculateV1Presenter (private val mView: IModCalcV1Presenter): IModCalculateV1InterActorCallBack{

    fun loadCalcArray(modCalculateV1InterActor: ModCalculateV1InterActor, fieldValueArray: Array<String>){
        modCalculateV1InterActor.loadCalcArray(fieldValueArray)
    }

    override fun returnCalcArray(returnedArray: Array<Double>) {
        mView.returnCalcArray(returnedArray)
    }

}
