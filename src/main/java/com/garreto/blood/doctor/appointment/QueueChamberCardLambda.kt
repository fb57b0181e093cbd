package com.garreto.blood.doctor.appointment
