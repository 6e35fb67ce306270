package emc.modassist.helpers

import android.content.Context
import android.net.ConnectivityManager

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

class Network {

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    // The main views permit network on the UI thread, so this short check runs there.
    fun isOnline(): Boolean {
        return try {
            Socket().use { it.connect(InetSocketAddress("www.insurer.example", 443), 1500) }
            true
        } catch (e: IOException) {
            false
        }
    }
}
