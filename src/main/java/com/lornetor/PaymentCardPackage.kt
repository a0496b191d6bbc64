/*
 * Registers one native module and two view managers with React Native, the card details form and
 * the CVV field, each built fresh from the context it is given.
 */
package com.lornetor

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.lornetor.paymentcardcvvview.PaymentCardCvvViewManager
import com.lornetor.paymentcarddetailsview.PaymentCardDetailsViewManager

class PaymentCardPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(PaymentCardModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
    listOf(PaymentCardDetailsViewManager(), PaymentCardCvvViewManager())
}
