/*
 * Covers screenshot masking and the rules behind it: which views are masked, how compound
 * validations combine, and the rectangle arithmetic that leaves out covered areas. The first test
 * renders real pixels with native graphics and inspects the observer's display and custom-event
 * screenshots. The others call MaskingValidator, CompoundValidation and the Rect extensions
 * directly on hand-built inputs.
 */
package com.dynatrace.android.sessionreplay.tracking

import android.graphics.Color
import android.graphics.Rect
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dynatrace.android.sessionreplay.tracking.configuration.MaskingConfiguration
import com.dynatrace.android.sessionreplay.tracking.extensions.difference
import com.dynatrace.android.sessionreplay.tracking.extensions.intersectWith
import com.dynatrace.android.sessionreplay.tracking.validator.CompoundValidation
import com.dynatrace.android.sessionreplay.tracking.validator.Validation
import com.dynatrace.android.sessionreplay.tracking.validator.masking.MaskingValidator
import com.dynatrace.android.sessionreplay.tracking.validator.masking.rules.SecuredViewValidator
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class MaskingTest {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun maskedViewsAreBlackAndOccludedPartsAreLeftOut() {
        val observer = startTracking()
        // A red view tagged masked at the origin, and a green view whose right half is covered by
        // a blue view placed 50 to the right.
        val activity = launch { root ->
            root.add(View(root.context).apply { setBackgroundColor(Color.RED); tag = "masked" }, 50, 50)
            root.add(View(root.context).apply { setBackgroundColor(Color.GREEN) }, 100, 50, top = 100)
            root.add(View(root.context).apply { setBackgroundColor(Color.BLUE) }, 100, 50, left = 50, top = 100)
        }.get()
        val (masked, covered) = List(2) { activity.root.getChildAt(it) }
        // The masked view's window position, so pixels can be read at offsets from it inside the
        // screenshot.
        val at = IntArray(2).also { masked.getLocationInWindow(it) }
        val screen = observer.of("Display").single().shot!!
        // The centre of the masked view comes out black. At 125 down lies the uncovered left half
        // of the green view, which stays green.
        assertEquals(Color.BLACK, screen.getPixel(at[0] + 25, at[1] + 25))
        assertEquals(Color.GREEN, screen.getPixel(at[0] + 25, at[1] + 125))
        // A custom event on the green view captures only that view: its left half stays green and
        // its covered right half is transparent.
        TrackingManager.trackingApi.trackCustomEvent("covered", covered)
        val part = observer.of("Custom").single().shot!!
        assertEquals(Color.GREEN, part.getPixel(25, 25))
        assertEquals(Color.TRANSPARENT, part.getPixel(75, 25))
    }

    @Test
    fun maskingRulesDecide() {
        // Id 1 and every Button are masked; id 2 is listed as not masked.
        val config = TestConfig(MaskingConfiguration(maskedIds = listOf(1), maskedViews = listOf(Button::class.java), nonMaskedIds = listOf(2)))
        val validator = MaskingValidator(config, SecuredViewValidator())
        val context = RuntimeEnvironment.getApplication()
        fun <T : View> T.id(id: Int) = apply { this.id = id }
        // Each of these must be masked: a listed id, a listed class, a password input even with
        // the non-masked id 2, a password transformation, and the masked tag.
        val masked = listOf(
            View(context).id(1),
            Button(context).id(3),
            EditText(context).id(2).apply { inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD },
            TextView(context).apply { transformationMethod = PasswordTransformationMethod.getInstance() },
            View(context).apply { tag = "masked" },
        )
        // None of these is masked. The non-masked id 2 wins over the Button class rule; the others
        // are an unlisted id, a plain EditText and another tag.
        val notMasked = listOf(Button(context).id(2), View(context).id(4), EditText(context), View(context).apply { tag = "other" })
        assertEquals(List(5) { true } + List(4) { false }, (masked + notMasked).map { validator.validate(it) })
        // Without a masking configuration even id 1 is no longer masked.
        config.maskingConfiguration = null
        assertFalse(validator.validate(View(context).id(1)))
    }

    @Test
    fun compoundValidationNeedsAllOfAndOneOfAnyOf() {
        val yes = object : Validation<Unit> { override fun validate(subject: Unit) = true }
        val no = object : Validation<Unit> { override fun validate(subject: Unit) = false }
        // Every allOf member must pass and, when anyOf is given, at least one of its members; an
        // anyOf of only failing members fails.
        assertTrue(CompoundValidation(allOf = listOf(yes)).validate(Unit))
        assertTrue(CompoundValidation(allOf = listOf(yes), anyOf = listOf(no, yes)).validate(Unit))
        assertFalse(CompoundValidation(allOf = listOf(yes, no), anyOf = listOf(yes)).validate(Unit))
        assertFalse(CompoundValidation(anyOf = listOf(no)).validate(Unit))
    }

    @Test
    fun rectDifferenceKeepsThePartsOutsideAllOthers() {
        val rect = Rect(0, 0, 100, 100)
        // Cutting away the right half keeps the left half, and a rectangle that only touches an
        // edge removes nothing.
        assertEquals(setOf(Rect(0, 0, 50, 100)), rect.difference(listOf(Rect(50, -10, 150, 110))))
        assertEquals(setOf(rect), rect.difference(listOf(Rect(100, 0, 200, 100))))
        // Two cuts that together cover everything leave an empty set, and an empty rect yields
        // nothing.
        assertEquals(emptySet<Rect>(), rect.difference(listOf(Rect(0, 0, 50, 100), Rect(40, 0, 100, 100))))
        assertEquals(emptySet<Rect>(), Rect().difference(emptyList()))
        // A centred 50×50 hole plus a 10×10 corner cut leave parts summing to 10000 - 2500 - 100 =
        // 7400, none of which overlaps either cut.
        val framed = rect.difference(listOf(Rect(25, 25, 75, 75), Rect(0, 0, 10, 10)))
        assertEquals(10000 - 2500 - 100, framed.sumOf { it.width() * it.height() })
        assertTrue(framed.none { it.intersectWith(Rect(25, 25, 75, 75)) != null || it.intersectWith(Rect(0, 0, 10, 10)) != null })
        // Rects that share only a corner do not intersect.
        assertNull(rect.intersectWith(Rect(100, 100, 120, 120)))
    }
}
