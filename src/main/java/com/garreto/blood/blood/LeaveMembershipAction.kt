package com.garreto.blood.blood
