/*
 * Sends the CVV field state and both error messages to JS under the name onCvvChangeEvent;
 * CvvStateEvent builds all of its data.
 */
package com.lornetor.paymentcardcvvview.events

import com.olo.olopay.data.ICardFieldState

internal class CvvDetailsChangedEvent(
  surfaceId: Int,
  viewTag: Int,
  state: ICardFieldState,
  editedFieldsError: String,
  allFieldsError: String
) : CvvStateEvent<CvvDetailsChangedEvent>(surfaceId, viewTag, state, editedFieldsError, allFieldsError) {
  override fun getEventName(): String {
    return Name
  }

  companion object {
    const val Name = "onCvvChangeEvent"
  }
}
