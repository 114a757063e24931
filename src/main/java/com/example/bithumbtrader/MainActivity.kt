package com.example.bithumbtrader

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shows two fixed text lines only. No trade or loss-cause data is read here.
        setContent {
            Column {
                Text(text = "Hello World")
                Text(text = "Super Premium Dashboard")
            }
        }
    }
}
