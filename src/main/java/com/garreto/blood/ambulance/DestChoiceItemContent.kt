package com.garreto.blood.ambulance
