/*
 * Shows one guide entry from intent extras: channel, title, schedule, description, minutes left
 * and a progress value. It then colors the layout and text by the dark-mode preference. Missing
 * string extras leave their views blank, and missing numeric extras read as 0. The reminder button
 * builds a notification from the title and channel name and hands it to
 * AppHelper.scheduleNotification, with a delay in milliseconds worked out from the TiempoEmpezar
 * minutes.
 */
package com.valnovia.valnovia.Activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.portal.AppHelper
import app.portal.Preferences
import com.guiapa.guiapa.R

/**
 * Shows one guide entry as CanalDetalleActivity sends it; the reminder button schedules a
 * notification for when the program starts.
 */
class GuiaDetalleActivity : AppCompatActivity() {

    @SuppressLint("ResourceType")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guiadetalle)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val channelName = intent.getStringExtra("NombreCanal")
        val programTitle = intent.getStringExtra("Titulo")
        // Minutes until the program starts
        val startsIn = intent.getIntExtra("TiempoEmpezar", 0)

        val channelView = findViewById<TextView>(R.id.txtNombreCanal)
        val titleView = findViewById<TextView>(R.id.txtTitulo)
        val scheduleView = findViewById<TextView>(R.id.txtHorario)
        val descriptionView = findViewById<TextView>(R.id.txtDescripcion)
        val remainingView = findViewById<TextView>(R.id.txtMinutosRestantes)
        channelView.text = channelName
        titleView.text = programTitle
        scheduleView.text = intent.getStringExtra("Horario")
        descriptionView.text = intent.getStringExtra("Descripcion")
        // Progress and minutes left belong to the program on air, whichever entry was tapped.
        remainingView.text = getString(R.string.scr_minutos_restantes, intent.getLongExtra("MinutosRestantes", 0))
        findViewById<ProgressBar>(R.id.pbProgreso).progress = intent.getIntExtra("Progreso", 0)

        // The minutes are turned into milliseconds by multiplying by 60000, so 15 minutes becomes
        // 900000. The product is an Int, so it fits only up to 35791 minutes. With no
        // TiempoEmpezar extra the delay is 0.
        findViewById<Button>(R.id.btnRecordar).setOnClickListener {
            // The notification reads "Ahora:<program>" under the channel's name.
            AppHelper.scheduleNotification(this, AppHelper.buildNotification(this, programTitle, channelName), startsIn * 60000)
            Toast.makeText(applicationContext, getString(R.string.scr_recordatorio_programado), Toast.LENGTH_SHORT).show()
        }

        // color and background swap between the same two resources. In dark mode the text is
        // blanco on fondonegro; otherwise it is fondonegro on blanco.
        val color = if (Preferences(applicationContext).esDark) R.color.blanco else R.color.fondonegro
        val background = if (Preferences(applicationContext).esDark) R.color.fondonegro else R.color.blanco
        findViewById<RelativeLayout>(R.id.mainLayout).setBackgroundColor(Color.parseColor(getString(background)))
        // Only these five text views are recolored. The button and the progress bar keep their
        // layout colors.
        for (text in listOf(channelView, titleView, scheduleView, descriptionView, remainingView)) text.setTextColor(Color.parseColor(getString(color)))
    }

}
