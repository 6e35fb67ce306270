/*
 * Hands the view's raw field strings and expMod to the interactor passed in on each call, without
 * storing it. Acting as that interactor's callback, it forwards the returned array of doubles
 * unchanged to mView.
 */
package emc.modassist.presenters

import emc.modassist.interactors.IModCalculateV3InterActorCallBack
import emc.modassist.interactors.ModCalculateV3InterActor

class ModCalculateV3Presenter (private val mView: IModCalcV3Presenter):IModCalculateV3InterActorCallBack{

    fun loadCalcArray(modCalculateV3InterActor: ModCalculateV3InterActor, fieldValueArray: Array<String>, expMod:Double){
        modCalculateV3InterActor.loadCalcArray(fieldValueArray, expMod)
    }

    override fun returnCalcArray(returnedArray: Array<Double>) {
        mView.returnCalcArray(returnedArray)
    }
}
