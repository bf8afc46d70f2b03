/*
 * The activity shows a Compose navigation graph with two routes, home and picker, and both share
 * one HomeViewModel. onCreate turns on edge-to-edge drawing, then sets the themed AppNavHost as
 * the content. Home moves forward to the picker, and the picker pops back to home.
 */
package com.pelvitix.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.pelvitix.app.ui.AppPickerScreen
import com.pelvitix.app.ui.HomeScreen
import com.pelvitix.app.ui.HomeViewModel
import com.pelvitix.app.ui.theme.More_appTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) { super.onCreate(savedInstanceState); enableEdgeToEdge()
        setContent { More_appTheme { AppNavHost(rememberNavController()) } } }
}
/**
 * The preview draws the same graph, so it opens on the home route.
 */
@Preview(showBackground = true)
@Composable fun AppNavHostPreview() { More_appTheme { AppNavHost(rememberNavController()) } }
@Composable
fun AppNavHost(navController: NavHostController) {
    // This is created once, above the NavHost, so both destinations get the same instance and the
    // picker's changes show up on home.
    val homeViewModel: HomeViewModel = viewModel()

    Scaffold(
        modifier = Modifier.fillMaxSize()
    ) { _ ->
        NavHost(
            navController = navController,
            startDestination = "home"
        ) {
            composable("home") {
                HomeScreen(
                    onNavigateToPicker = { navController.navigate("picker") },
                    viewModel = homeViewModel
                )
            }
            composable("picker") {
                // Popping the back stack returns to home, the start destination beneath picker.
                AppPickerScreen(
                    onNavigateBack = { navController.popBackStack() },
                    viewModel = homeViewModel
                )
            }
        }
    }
}
