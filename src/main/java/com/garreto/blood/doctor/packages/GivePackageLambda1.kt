package com.garreto.blood.doctor.packages
