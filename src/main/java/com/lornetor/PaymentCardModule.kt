/*
 * Exposes two promise-based methods to JS, each acting on the mounted view with the given tag: the
 * card details view answers createPaymentMethod and the CVV view answers createCvvUpdateToken.
 * Both go through onView, which passes the promise on for the view to settle.
 */
package com.lornetor

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.uimanager.UIManagerHelper
import com.lornetor.paymentcardcvvview.PaymentCardCvvView
import com.lornetor.paymentcarddetailsview.PaymentCardDetailsView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PaymentCardModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName() = "PaymentCardModule"

  @ReactMethod
  fun createPaymentMethod(viewTag: Int, promise: Promise) = onView<PaymentCardDetailsView>(viewTag) {
    it.createPaymentMethod(promise)
  }

  @ReactMethod
  fun createCvvUpdateToken(viewTag: Int, promise: Promise) = onView<PaymentCardCvvView>(viewTag) {
    it.createCvvUpdateToken(promise)
  }

  /** Finds the view on the main thread, where views live, and runs the view's suspend function there. */
  private inline fun <reified T> onView(viewTag: Int, crossinline block: suspend (T) -> Unit) {
    // Launching on Dispatchers.Main lets the method return to JS at once, while the view lookup
    // and its suspend call run later on the UI thread.
    CoroutineScope(Dispatchers.Main).launch {
      block(UIManagerHelper.getUIManagerForReactTag(reactApplicationContext, viewTag)!!.resolveView(viewTag) as T)
    }
  }
}
