package app.pos.ui
