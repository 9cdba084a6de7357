package org.elsafen

import androidx.activity.ComponentActivity

class MainActivity : ComponentActivity()
