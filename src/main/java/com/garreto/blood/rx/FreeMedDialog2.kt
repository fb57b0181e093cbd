package com.garreto.blood.rx
