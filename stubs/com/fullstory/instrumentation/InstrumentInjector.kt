// Stand-in for the typeface instrumentation (no registry serves it): it hands on to Typeface.create.
package com.fullstory.instrumentation

import android.graphics.Typeface

object InstrumentInjector {
  @JvmStatic
  fun typefaceCreateDerived(family: Typeface?, style: Int): Typeface = Typeface.create(family, style)
}
