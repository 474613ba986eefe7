package com.calvalio.droid.shared.model.cpp.riding
