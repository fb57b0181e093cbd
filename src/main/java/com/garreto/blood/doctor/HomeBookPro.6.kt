package com.garreto.blood.doctor
