/*
 * Checks that MainActivity opens on the home screen by finding its Clear all and Add app top bar
 * buttons through their content descriptions.
 */
package com.pelvitix.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startShowsHomeWithItsTopBarButtons() {
        rule.onNodeWithContentDescription("Clear all").assertIsDisplayed()
        rule.onNodeWithContentDescription("Add app").assertIsDisplayed()
    }
}
