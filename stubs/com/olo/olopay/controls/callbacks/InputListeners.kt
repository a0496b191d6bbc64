// Stand-in for the card SDK's input callbacks (no registry serves the SDK): only what this project calls.
package com.olo.olopay.controls.callbacks

import com.olo.olopay.data.CardField
import com.olo.olopay.data.ICardFieldState

interface CardInputListener {
  fun onInputChanged(isValid: Boolean, fieldStates: Map<CardField, ICardFieldState>)
  fun onFocusChange(field: CardField?, fieldStates: Map<CardField, ICardFieldState>)
}

interface CvvInputListener {
  fun onInputChanged(state: ICardFieldState)
  fun onFocusChange(state: ICardFieldState)
}
