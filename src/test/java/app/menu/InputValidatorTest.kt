/*
 * Checks InputValidator's email and phone rules by the exact reason text each refusal carries. A
 * valid input comes back as the single shared ValidationResult.Valid object, and that same object
 * also passes an `is EmptyCategoryPresets` check. A refusal is an InvalidResult whose reason the
 * screens show as is, so any change to that wording breaks these asserts. Phone checks take the
 * dialling code as a second argument, and "+91" switches on rules that other codes do not get.
 */
package app.menu

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class InputValidatorTest {

    /**
     * Casts to InvalidResult, so a call on a valid result fails the test with a cast error instead
     * of returning a reason.
     */
    private fun reason(r: ValidationResult) = (r as InvalidResult).reason

    @Test
    fun genuineEmailPassesAsTheSharedValidResult() {
        // The spaces around the address and the mixed case do not stop it from passing.
        val r = InputValidator.validateEmail("  Owner.Shop@Gmail.com ")
        // Sign-up screens test the result with `is EmptyCategoryPresets`.
        assertTrue(r is EmptyCategoryPresets)
        // The identity check pins the result to one shared object, so a freshly built valid result
        // would fail here.
        assertTrue(r === ValidationResult.Valid)
    }

    @Test
    fun emailRejectsBlankMalformedDummyAndDisposable() {
        assertEquals("Please enter your email address.", reason(InputValidator.validateEmail("  ")))
        // "a@b" has an @ but no dot after it, and it gets the malformed message instead of the
        // blank one.
        assertEquals("Please enter a valid email address (e.g. name@example.com).", reason(InputValidator.validateEmail("a@b")))
        assertTrue(reason(InputValidator.validateEmail("test123@shop.in")).startsWith("Test or dummy"))
        assertTrue(reason(InputValidator.validateEmail("ravi@mailinator.com")).startsWith("Temporary or disposable"))
    }

    @Test
    fun indianPhoneRulesAndOtherCountriesLengthRule() {
        // The spaces inside the number are allowed, which leaves ten digits starting with 9.
        assertTrue(InputValidator.validatePhone("+91 98450 12345", "+91") is EmptyCategoryPresets)
        assertEquals("Indian mobile number must start with 6, 7, 8, or 9.", reason(InputValidator.validatePhone("5845012345", "+91")))
        assertEquals("Please enter a valid phone number, not repeated digits.", reason(InputValidator.validatePhone("9999999999", "+91")))
        // This number starts with 9 and is not all one digit, yet it is still refused as not
        // genuine.
        assertEquals("Please enter a genuine merchant contact phone number.", reason(InputValidator.validatePhone("9876543210", "+91")))
        // Under "+44" only the length rule applies, and five digits falls below the range of 7 to
        // 15.
        assertEquals("Please enter a valid phone number (7 to 15 digits).", reason(InputValidator.validatePhone("12345", "+44")))
        assertTrue(InputValidator.validatePhone("020 7946 0958", "+44") is EmptyCategoryPresets)
    }
}
